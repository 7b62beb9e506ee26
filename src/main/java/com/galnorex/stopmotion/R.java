package com.galnorex.stopmotion;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int cancel=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int info=0x7f020002;
        public static final int save=0x7f020003;
        public static final int tab_camera=0x7f020004;
        public static final int tab_upload=0x7f020005;
    }
    public static final class id {
        public static final int cancelButton=0x7f05000b;
        public static final int captureLayout=0x7f050000;
        public static final int captureProgressBar=0x7f050001;
        public static final int captureView=0x7f050004;
        public static final int currentFileName=0x7f05001d;
        public static final int deleteButton=0x7f050016;
        public static final int editButton=0x7f050017;
        public static final int editFpsSpinner=0x7f050009;
        public static final int emptyView=0x7f050014;
        public static final int frameRateSpinner=0x7f05000d;
        public static final int gridOverlayView=0x7f050005;
        public static final int hidecontainer=0x7f05001b;
        public static final int layout1=0x7f05000c;
        public static final int layout2=0x7f050012;
        public static final int movieButtonLayout=0x7f050015;
        public static final int onionSkinView=0x7f050006;
        public static final int overlaySpinner=0x7f05000f;
        public static final int playButton=0x7f050018;
        public static final int playbackView=0x7f05001a;
        public static final int previewImageView=0x7f050007;
        public static final int qualitySpinner=0x7f05000e;
        public static final int qualityTextView=0x7f05000a;
        public static final int remainingSpaceTextView=0x7f050010;
        public static final int renameEditText=0x7f050008;
        public static final int saveButton=0x7f050003;
        public static final int seekBar=0x7f05001c;
        public static final int startButton=0x7f050011;
        public static final int startStopTextView=0x7f050002;
        public static final int uploadButton=0x7f050019;
        public static final int videoListView=0x7f050013;
    }
    public static final class layout {
        public static final int capture=0x7f030000;
        public static final int edit=0x7f030001;
        public static final int main=0x7f030002;
        public static final int playback=0x7f030003;
        public static final int rename_dialog=0x7f030004;
    }
    public static final class string {
        public static final int about_dialog_description=0x7f04004e;
        public static final int about_dialog_title=0x7f04004d;
        public static final int app_name=0x7f04001d;
        public static final int cameraConnectError=0x7f040046;
        public static final int cameraParametersError=0x7f040034;
        public static final int captureFrequencyDescription=0x7f040035;
        public static final int captureTabTitle=0x7f04001f;
        public static final int capturingFrame=0x7f040026;
        public static final int close=0x7f04004f;
        public static final int deleteButton=0x7f040028;
        public static final int deleteConfirmationString=0x7f040033;
        public static final int dialogCancel=0x7f040032;
        public static final int dialogNo=0x7f040030;
        public static final int dialogRename=0x7f040031;
        public static final int dialogYes=0x7f04002f;
        public static final int editButton=0x7f040029;
        public static final int editingError=0x7f04000d;
        public static final int emailIntentChooser=0x7f040044;
        public static final int emailSubject=0x7f040045;
        public static final int errorDeletingFile=0x7f04003c;
        public static final int errorSaving=0x7f040037;
        public static final int errorStartingCapture=0x7f040038;
        public static final int errorTakingPicture=0x7f040047;
        public static final int exportButtonTitle=0x7f040016;
        public static final int export_dialog_cancel=0x7f04004c;
        public static final int export_dialog_description=0x7f04004a;
        public static final int export_dialog_ok=0x7f04004b;
        public static final int export_dialog_title=0x7f040049;
        public static final int fileExtension=0x7f040002;
        public static final int fileListError=0x7f04003b;
        public static final int focusing=0x7f040025;
        public static final int frameRateLabel=0x7f04000b;
        public static final int frameRateSpinnerPrompt=0x7f04003a;
        public static final int gridMenuItem=0x7f040011;
        public static final int market=0x7f040048;
        public static final int menuAbout=0x7f040041;
        public static final int menuContact=0x7f040042;
        public static final int menuGallery=0x7f040040;
        public static final int menuHelp=0x7f04003f;
        public static final int noOverlayMenuItem=0x7f040013;
        public static final int noVideosMessage=0x7f04003e;
        public static final int onionskinMenuItem=0x7f040012;
        public static final int onionskinWaitingMessage=0x7f040014;
        public static final int outOfSpaceMessage=0x7f04003d;
        public static final int overlayLabel=0x7f04000f;
        public static final int overlayPrompt=0x7f040010;
        public static final int playButton=0x7f04002a;
        public static final int playbackLagNotification=0x7f040015;
        public static final int playbackTabTitle=0x7f040020;
        public static final int qualityCIF=0x7f040004;
        public static final int qualityDVD=0x7f040009;
        public static final int qualityHD1080=0x7f040036;
        public static final int qualityHD720=0x7f04000a;
        public static final int qualityLabel=0x7f04000e;
        public static final int qualityQCIF=0x7f040003;
        public static final int qualityQXGA=0x7f040008;
        public static final int qualitySpinnerPrompt=0x7f040039;
        public static final int qualityUXGA=0x7f040007;
        public static final int qualityVGA=0x7f040005;
        public static final int qualityXGA=0x7f040006;
        public static final int readyButton=0x7f040021;
        public static final int remainingSpace=0x7f04002c;
        public static final int renameDialogTitle=0x7f040000;
        public static final int renameTo=0x7f040001;
        public static final int renamingError=0x7f04000c;
        public static final int save=0x7f040022;
        public static final int saving=0x7f040023;
        public static final int savingPleaseWait=0x7f040027;
        public static final int startStopInstruction=0x7f040024;
        public static final int timeUnitMinutes=0x7f04002e;
        public static final int timeUnitSeconds=0x7f04002d;
        public static final int uploadButton=0x7f04002b;
        public static final int uploadIntentChooser=0x7f040043;
        public static final int versionLabel=0x7f04001e;
        public static final int videoExportCompleteDescription=0x7f04001c;
        public static final int videoExportCompleteTitle=0x7f04001b;
        public static final int videoExportErrorDescription=0x7f040018;
        public static final int videoExportErrorTitle=0x7f040017;
        public static final int videoExportProgressDescription=0x7f04001a;
        public static final int videoExportProgressTitle=0x7f040019;
    }
}
