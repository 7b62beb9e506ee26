package com.galnorex.media;

public final class R {
    public static final class drawable {
        public static final int icon = 0x7f020001;
        public static final int cancel = 0x7f020000;
        public static final int save = 0x7f020003;
    }
    public static final class id {
        public static final int saveButton = 0x7f050003;
        public static final int previewImageView = 0x7f050007;
        public static final int renameEditText = 0x7f050008;
        public static final int editFpsSpinner = 0x7f050009;
        public static final int qualityTextView = 0x7f05000a;
        public static final int cancelButton = 0x7f05000b;
        public static final int currentFileName = 0x7f05001d;
        public static final int playbackView = 0x7f05001a;
        public static final int hidecontainer = 0x7f05001b;
        public static final int seekBar = 0x7f05001c;
    }
    public static final class layout {
        public static final int edit = 0x7f030001;
        public static final int rename_dialog = 0x7f030004;
        public static final int playback = 0x7f030003;
    }
    public static final class string {
        public static final int renameDialogTitle = 0x7f040000;
        public static final int renameTo = 0x7f040001;
        public static final int fileExtension = 0x7f040002;
        public static final int qualityQCIF = 0x7f040003;
        public static final int qualityCIF = 0x7f040004;
        public static final int qualityVGA = 0x7f040005;
        public static final int qualityXGA = 0x7f040006;
        public static final int qualityUXGA = 0x7f040007;
        public static final int qualityQXGA = 0x7f040008;
        public static final int qualityDVD = 0x7f040009;
        public static final int qualityHD720 = 0x7f04000a;
        public static final int frameRateLabel = 0x7f04000b;
        public static final int qualityLabel = 0x7f04000e;
        public static final int overlayLabel = 0x7f04000f;
        public static final int overlayPrompt = 0x7f040010;
        public static final int gridMenuItem = 0x7f040011;
        public static final int onionskinMenuItem = 0x7f040012;
        public static final int noOverlayMenuItem = 0x7f040013;
        public static final int exportButtonTitle = 0x7f040016;
        public static final int onionskinWaitingMessage = 0x7f040014;
        public static final int playbackLagNotification = 0x7f040015;
        public static final int videoExportErrorTitle = 0x7f040017;
        public static final int videoExportErrorDescription = 0x7f040018;
        public static final int videoExportProgressTitle = 0x7f040019;
        public static final int videoExportProgressDescription = 0x7f04001a;
        public static final int videoExportCompleteTitle = 0x7f04001b;
        public static final int videoExportCompleteDescription = 0x7f04001c;
        public static final int renamingError = 0x7f04000c;
        public static final int editingError = 0x7f04000d;
    }
}
