package com.android.billingclient;

public final class R {

    public static final class raw {
        public static final int com_android_billingclient_heterodyne_info = 0x7f0a0000;
        public static final int com_android_billingclient_registration_info = 0x7f0a0001;
    }

    public static final class xml {
        public static final int com_android_billingclient_phenotype = 0x7f0e0000;
    }
}
