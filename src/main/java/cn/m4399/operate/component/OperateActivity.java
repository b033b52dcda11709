package cn.m4399.operate.component;

import cn.m4399.operate.support.app.AbsActivity;

/**
 * The SDK's screen for its fragments, such as HtmlFragment.
 */
public class OperateActivity extends AbsActivity {
}
