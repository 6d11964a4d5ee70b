package galnovik.odcc.smb.activity;

import android.app.ActivityGroup;

/**
 * 所有界面的父类；ActivityGroup 让 MainTabActivity 能在 TabHost 中承载子界面
 */
public class ParentActivity extends ActivityGroup {
}
