package com.velvono;

public final class R {
    public static final class layout {
        public static final int pk_card_holder = 2130903173;
        public static final int pk_field_holder = 2130903174;
    }
    public static final class id {
        public static final int card_holder = 2131690053;
        public static final int card_icon = 2131690056;
        public static final int card_linear = 2131690055;
        public static final int card_num_holder = 2131690057;
        public static final int credit_card_no = 2131690051;
        public static final int credit_card_title = 2131690054;
        public static final int cvv_holder = 2131690062;
        public static final int cvv_title = 2131690063;
        public static final int expiration = 2131690061;
        public static final int expiration_holder = 2131690059;
        public static final int expiration_title = 2131690060;
        public static final int extra_fields = 2131690058;
        public static final int last_four_digits = 2131690052;
        public static final int security_code = 2131690064;
        public static final int underline = 2131689920;
    }
    public static final class drawable {
        public static final int icon_card_amex = 2130837902;
        public static final int icon_card_back = 2130837905;
        public static final int icon_card_discover = 2130837913;
        public static final int icon_card_dinersclub = 2130837910;
        public static final int icon_card_generic = 2130837916;
        public static final int icon_card_jcb = 2130837919;
        public static final int icon_card_mastercard = 2130837922;
        public static final int icon_card_paypal = 2130837925;
        public static final int icon_card_visa = 2130837928;
    }
    public static final class string {
        public static final int pk_expiration_field_hint = 2131231021;
        public static final int pk_cvv_hint = 2131231018;
        public static final int pk_expiration_field_desc = 2131231020;
        public static final int pk_error_invalid_card_no = 2131231019;
    }
}
