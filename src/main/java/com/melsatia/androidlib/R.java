package com.melsatia.androidlib;

public final class R {
    public static final class attr {
        /** notify on each selection
         * <p>
         * must be boolean value<br>
         * may be a reference to another resource, in the form "@[+][package:]type:name" or to a theme attribute in the form "?[package:][type:]name".
         * <p>This is a private symbol.
         * @attr ref com.melsatia.androidlib.R.styleable#NotifySpinner_notifyAlways
         */
        public static final int notifyAlways=0x7f010000;
    }
    public static final class bool {
        /**  default for lockOrientation flag
         */
        public static final int def_dialoglockorientation=0x7f060000;
    }
    public static final class drawable {
        public static final int empty=0x7f020025;
        public static final int fileselect_file=0x7f02002a;
        public static final int fileselect_folder=0x7f02002b;
        public static final int fileselect_newfolder=0x7f02002c;
        public static final int fileselect_parent=0x7f02002d;
    }
    public static final class id {
        public static final int icon=0x7f0d0086;
        /**  image
         */
        public static final int image=0x7f0d0026;
        /**  text
         */
        public static final int name=0x7f0d005c;
        public static final int prog=0x7f0d0072;
        public static final int prog_indeterminate=0x7f0d0088;
        public static final int tag=0x7f0d0087;
        public static final int icontext=0x7f0d0085;
    }
    public static final class layout {
        /**  layout for input dialog (number)
         */
        public static final int input_number=0x7f030009;
        public static final int fileselect=0x7f030002;
        public static final int fileselect_folder=0x7f030003;
        public static final int fileselect_multi=0x7f030004;
        /**  layout for input dialog (name)
         */
        public static final int input_name=0x7f030008;
        public static final int progress_dialog=0x7f030013;
    }
    public static final class string {
        /**  not available
         */
        public static final int notify_nosdcard=0x7f05000d;
        /**  yes
         */
        public static final int yes=0x7f05000e;
        /**  no
         */
        public static final int no=0x7f05000f;
        /**  Cancel
         */
        public static final int cancel=0x7f050010;
        /**  Android OS-Version: OSV, SDK: SDKV
         */
        public static final int support_email_osversion=0x7f050001;
        /**  support Request by user
         */
        public static final int support_email_subject=0x7f050000;
        public static final int key_support_email=0x7f050004;
        public static final int key_support=0x7f050005;
        /**  Support
         */
        public static final int settings_category_support=0x7f050007;
        /**  optional support adress
         */
        public static final int settings_support_email_title=0x7f050008;
        /**  optional support adress\nNothing: Email send to playstore support\n<ADRESS>: send Email
         */
        public static final int settings_support_email_summary=0x7f050009;
        public static final int support_email_body=0x7f05000a;
        public static final int info_template=0x7f05000b;
        /**  %s\nSUPPORTED API-LEVEL: %d\nCONTEXT-CLASS: %s
         */
        public static final int info_debug_template=0x7f05000c;
        public static final int key_dialoglockorientation=0x7f050006;
        /**  Create Folder
         */
        public static final int fileselect_newfolder=0x7f050003;
        /**  Parent Folder
         */
        public static final int fileselect_parent=0x7f050002;
    }
    public static final class style {
        /**  A single Theme for the libary.
         */
        public static final int MyOtherApp=0x7f070000;
    }
    public static final class styleable {
        /** Attributes that can be used with a NotifySpinner
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td>{@link #NotifySpinner_notifyAlways com.melsatia.androidlib:notifyAlways}</td><td> notify on each selection</td></tr>
         * </table>
         * @see #NotifySpinner_notifyAlways
         */
        public static final int[] NotifySpinner={
            0x7f010000
        };
        /**
          * <p>This symbol is the offset where the {@link com.melsatia.androidlib.R.attr#notifyAlways}
          * attribute's value can be found in the {@link #NotifySpinner} array.
          * <p>notify on each selection
          * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          * <p>This may also be a reference to a resource (in the form
          * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          * theme attribute (in the form
          * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          * containing a value of this type.
          * @attr name com.melsatia.androidlib:notifyAlways
          */
        public static final int NotifySpinner_notifyAlways=0;
    };
}
