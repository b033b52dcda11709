package cn.m4399.operate;

public abstract class ChannelInfo {
    public abstract ChannelItem[] getItems();

    public abstract String getName();

    public abstract int getSize();

    public static abstract class ChannelItem {
        public abstract int getId();

        public abstract String getTitle();
    }

    /**
     * Adds a subtitle and an address to a channel item. Its id and title come from ChannelItem.
     */
    public static abstract class ChannelItemExtended extends ChannelItem {
        public abstract String getSubtitle();

        public abstract String getUrl();
    }
}
