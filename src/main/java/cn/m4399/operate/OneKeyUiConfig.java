/*
 * Supplies the one-key login screens with animation, layout and string resource ids, looked up by
 * name through ResourceHelper when an instance is made. It also gives fixed defaults: no custom
 * logo or text style, no finishing on error, and the privacy box unticked. The privacy links are
 * PrivacyItem objects, which keep resource ids and turn them into text through their getters.
 */
package cn.m4399.operate;

/**
 * The look of the one-key login screens, from the SDK's resources. A logo of 0 is the app's own.
 */
public class OneKeyUiConfig {
    /**
     * These are field initialisers, so ResourceHelper must be able to resolve the SDK's resources
     * before this class is constructed.
     */
    private final int enterAnim = ResourceHelper.animId("m4399_ope_support_slide_in_left");
    private final int exitAnim = ResourceHelper.animId("m4399_ope_support_slide_out_right");
    private final int loginLayout = ResourceHelper.layout("m4399_ope_onekey_login");
    private final int privacyLayout = ResourceHelper.layout("m4399_ope_onekey_privacy");
    /**
     * There is a single link. Its title and lead are kept as resource ids, while its address is
     * read as a string when the object is made.
     */
    private final ChannelInfo.ChannelItemExtended[] privacyItems = {
            new PrivacyItem(ResourceHelper.string("m4399_onekey_privacy_unicom_title"),
                    ResourceHelper.string("m4399_onekey_privacy_lead"),
                    ResourceHelper.getString("m4399_login_privacy_protocol_unicom"))
    };

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public int getLoginLayout() {
        return loginLayout;
    }

    public int getPrivacyLayout() {
        return privacyLayout;
    }

    public int getLogoRes() {
        return 0;
    }

    /**
     * @return the text appearance given to the screen's text views; 0 keeps the layout's.
     */
    public int getViewStyle() {
        return 0;
    }

    public boolean isFinishOnError() {
        return false;
    }

    /**
     * false means the privacy box starts unticked.
     */
    public boolean isPrivacyChecked() {
        return false;
    }

    /**
     * @return the privacy links, in the order the privacy text shows them.
     */
    public ChannelInfo.ChannelItemExtended[] getPrivacyItems() {
        return privacyItems;
    }

    /**
     * A privacy link: its title names the page, its subtitle is the text shown before the link.
     */
    static class PrivacyItem extends ChannelInfo.ChannelItemExtended {
        private final int titleRes;
        private final int leadRes;
        private final String url;

        PrivacyItem(int titleRes, int leadRes, String url) {
            this.titleRes = titleRes;
            this.leadRes = leadRes;
            this.url = url;
        }

        @Override
        public int getId() {
            // The title's resource id doubles as the item's id, so two items with the same title
            // share an id.
            return titleRes;
        }

        @Override
        public String getTitle() {
            // The text is looked up on every call rather than stored, and the same holds for the
            // subtitle.
            return ResourceHelper.getString(titleRes);
        }

        @Override
        public String getSubtitle() {
            return ResourceHelper.getString(leadRes);
        }

        @Override
        public String getUrl() {
            return url;
        }
    }
}
