/*
 * Holds one set of identifier strings, thirty on/off feature flags and three Integer values as a
 * mutable value object. The only constructor fills every field at once. After that, each field has
 * exactly one getter and one setter that read or overwrite it without checks. Any code holding the
 * same instance therefore sees changes made through another reference.
 */
package com.syvonix.finochat.sdkcore.model;

public class FinoFeature {

    /**
     * Identifier strings are stored exactly as given; neither the constructor nor the setters
     * trim, check or reject null, so readers must handle null themselves.
     */
    private String key_id;
    private String app_id;
    private String user_id;
    private String app_type;
    private String apigateway;

    /**
     * Feature flags are primitive booleans, so they are never null; each one changes only through
     * its constructor argument or its own setter.
     */
    private boolean isHttpEmbedded;
    private boolean isAPMEmbedded;
    private boolean isFederation;
    private boolean isConvoUI;
    private boolean isReadStatus;
    private boolean isOrganization;

    private boolean isE2EEncryption;
    private boolean isKnowledgeBase;
    private boolean isMessageSearch;
    private boolean isHistoryMessage;
    private boolean isFileSearch;
    private boolean isVoIP;

    private boolean isTheme;
    private boolean isVoiceMessage;
    private boolean isVideoMessage;
    private boolean isURLMessage;
    private boolean isRecommendMessage;
    private boolean isLocationMessage;

    private boolean isTakeScreen;
    private boolean isCustomSettings;
    private boolean isNetDisk;
    private boolean isSecretWall;
    private boolean isGroupOperation;
    private boolean isExtensionPlugins;
    private boolean isKeyboardQuotePlugin;
    private boolean isKeyboardStockPlugin;

    private boolean isApplet;
    private boolean isTagGroup;
    private boolean isWallet;

    /**
     * These three are boxed Integer, unlike the flags, so they can be null; unboxing a null, as in
     * int n = feature.getQPS(), throws NullPointerException.
     */
    private Integer onLine;
    private Integer QPS;
    private Integer TPS;

    /**
     * Declared after the Integer fields, matching its position in the constructor's parameter list
     * rather than the grouping of the other flags.
     */
    private boolean isSwan;

    /**
     * Takes all 38 values by position: 5 strings, then 26 flags, then onLine, QPS and TPS, then
     * isSwan, isApplet, isTagGroup and isWallet. That parameter order differs from the field
     * order, where isApplet, isTagGroup and isWallet sit before the Integers, so callers must
     * follow the signature, not the field list. Swapping two adjacent boolean arguments still
     * compiles and quietly assigns each value to the other feature.
     */
    public FinoFeature(String key_id, String app_id, String user_id, String app_type, String apigateway,
                       boolean isHttpEmbedded, boolean isAPMEmbedded, boolean isFederation, boolean isConvoUI,
                       boolean isReadStatus, boolean isOrganization, boolean isE2EEncryption, boolean isKnowledgeBase,
                       boolean isMessageSearch, boolean isHistoryMessage, boolean isFileSearch, boolean isVoIP,
                       boolean isTheme, boolean isVoiceMessage, boolean isVideoMessage, boolean isURLMessage,
                       boolean isRecommendMessage, boolean isLocationMessage, boolean isTakeScreen, boolean isCustomSettings,
                       boolean isNetDisk, boolean isSecretWall, boolean isGroupOperation, boolean isExtensionPlugins,
                       boolean isKeyboardQuotePlugin, boolean isKeyboardStockPlugin, Integer onLine, Integer QPS, Integer TPS,
                       boolean isSwan, boolean isApplet, boolean isTagGroup, boolean isWallet)
    {
        // Every field is assigned in this constructor, so no field keeps its default value after
        // construction.
        this.key_id = key_id;
        this.app_id = app_id;
        this.user_id = user_id;
        this.app_type = app_type;
        this.apigateway = apigateway;

        this.isHttpEmbedded = isHttpEmbedded;
        this.isAPMEmbedded = isAPMEmbedded;
        this.isFederation = isFederation;
        this.isConvoUI = isConvoUI;
        this.isReadStatus = isReadStatus;
        this.isOrganization = isOrganization;

        this.isE2EEncryption = isE2EEncryption;
        this.isKnowledgeBase = isKnowledgeBase;
        this.isMessageSearch = isMessageSearch;
        this.isHistoryMessage = isHistoryMessage;
        this.isFileSearch = isFileSearch;
        this.isVoIP = isVoIP;

        this.isTheme = isTheme;
        this.isVoiceMessage = isVoiceMessage;
        this.isVideoMessage = isVideoMessage;
        this.isURLMessage = isURLMessage;
        this.isRecommendMessage = isRecommendMessage;
        this.isLocationMessage = isLocationMessage;

        this.isTakeScreen = isTakeScreen;
        this.isCustomSettings = isCustomSettings;
        this.isNetDisk = isNetDisk;
        this.isSecretWall = isSecretWall;
        this.isGroupOperation = isGroupOperation;
        this.isExtensionPlugins = isExtensionPlugins;
        this.isKeyboardQuotePlugin = isKeyboardQuotePlugin;
        this.isKeyboardStockPlugin = isKeyboardStockPlugin;

        // Assigned in field order, not parameter order, so these three take the last three
        // arguments of the signature.
        this.isApplet = isApplet;
        this.isTagGroup = isTagGroup;
        this.isWallet = isWallet;

        // A null argument is stored as null here; nothing substitutes zero.
        this.onLine = onLine;
        this.QPS = QPS;
        this.TPS = TPS;

        this.isSwan = isSwan;
    }

    /**
     * Getters return the stored value directly, with no copy and no default; a string getter
     * returns the same object that was passed in.
     */
    public String getApigateway() {
        return apigateway;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getApp_type() {
        return app_type;
    }

    public String getKey_id() {
        return key_id;
    }

    /**
     * Returns null when the instance was constructed or last set with null.
     */
    public Integer getOnLine() {
        return onLine;
    }

    public Integer getQPS() {
        return QPS;
    }

    public Integer getTPS() {
        return TPS;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * Boolean getters keep the is prefix of the field name, so the field isAPMEmbedded is read by
     * isAPMEmbedded().
     */
    public boolean isAPMEmbedded() {
        return isAPMEmbedded;
    }

    public boolean isApplet() {
        return isApplet;
    }

    public boolean isConvoUI() {
        return isConvoUI;
    }

    public boolean isCustomSettings() {
        return isCustomSettings;
    }

    public boolean isE2EEncryption() {
        return isE2EEncryption;
    }

    public boolean isExtensionPlugins() {
        return isExtensionPlugins;
    }

    public boolean isFederation() {
        return isFederation;
    }

    public boolean isFileSearch() {
        return isFileSearch;
    }

    public boolean isGroupOperation() {
        return isGroupOperation;
    }

    public boolean isHistoryMessage() {
        return isHistoryMessage;
    }

    public boolean isHttpEmbedded() {
        return isHttpEmbedded;
    }

    public boolean isKeyboardQuotePlugin() {
        return isKeyboardQuotePlugin;
    }

    public boolean isKeyboardStockPlugin() {
        return isKeyboardStockPlugin;
    }

    public boolean isKnowledgeBase() {
        return isKnowledgeBase;
    }

    public boolean isLocationMessage() {
        return isLocationMessage;
    }

    public boolean isMessageSearch() {
        return isMessageSearch;
    }

    public boolean isNetDisk() {
        return isNetDisk;
    }

    public boolean isOrganization() {
        return isOrganization;
    }

    public boolean isReadStatus() {
        return isReadStatus;
    }

    public boolean isRecommendMessage() {
        return isRecommendMessage;
    }

    public boolean isSecretWall() {
        return isSecretWall;
    }

    public boolean isSwan() {
        return isSwan;
    }

    public boolean isTagGroup() {
        return isTagGroup;
    }

    public boolean isTakeScreen() {
        return isTakeScreen;
    }

    public boolean isTheme() {
        return isTheme;
    }

    public boolean isURLMessage() {
        return isURLMessage;
    }

    public boolean isVideoMessage() {
        return isVideoMessage;
    }

    public boolean isVoIP() {
        return isVoIP;
    }

    public boolean isVoiceMessage() {
        return isVoiceMessage;
    }

    public boolean isWallet() {
        return isWallet;
    }

    /**
     * Setters overwrite one field with no checks and no notification, and drop the is prefix from
     * their names, so after setAPMEmbedded(true) a later isAPMEmbedded() call on the same instance
     * returns true.
     */
    public void setAPMEmbedded(boolean APMEmbedded) {
        isAPMEmbedded = APMEmbedded;
    }

    /**
     * Null is accepted and stored.
     */
    public void setApigateway(String apigateway) {
        this.apigateway = apigateway;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public void setApplet(boolean applet) {
        isApplet = applet;
    }

    public void setConvoUI(boolean convoUI) {
        isConvoUI = convoUI;
    }

    public void setCustomSettings(boolean customSettings) {
        isCustomSettings = customSettings;
    }

    public void setE2EEncryption(boolean e2EEncryption) {
        isE2EEncryption = e2EEncryption;
    }

    public void setExtensionPlugins(boolean extensionPlugins) {
        isExtensionPlugins = extensionPlugins;
    }

    public void setFederation(boolean federation) {
        isFederation = federation;
    }

    public void setFileSearch(boolean fileSearch) {
        isFileSearch = fileSearch;
    }

    public void setGroupOperation(boolean groupOperation) {
        isGroupOperation = groupOperation;
    }

    public void setHistoryMessage(boolean historyMessage) {
        isHistoryMessage = historyMessage;
    }

    public void setHttpEmbedded(boolean httpEmbedded) {
        isHttpEmbedded = httpEmbedded;
    }

    /**
     * Replaces the identifier in place; any other code holding this instance sees the new value.
     */
    public void setKey_id(String key_id) {
        this.key_id = key_id;
    }

    public void setKeyboardQuotePlugin(boolean keyboardQuotePlugin) {
        isKeyboardQuotePlugin = keyboardQuotePlugin;
    }

    public void setKeyboardStockPlugin(boolean keyboardStockPlugin) {
        isKeyboardStockPlugin = keyboardStockPlugin;
    }

    public void setKnowledgeBase(boolean knowledgeBase) {
        isKnowledgeBase = knowledgeBase;
    }

    public void setLocationMessage(boolean locationMessage) {
        isLocationMessage = locationMessage;
    }

    public void setMessageSearch(boolean messageSearch) {
        isMessageSearch = messageSearch;
    }

    public void setNetDisk(boolean netDisk) {
        isNetDisk = netDisk;
    }

    /**
     * Accepts null, after which getOnLine() returns null.
     */
    public void setOnLine(Integer onLine) {
        this.onLine = onLine;
    }

    public void setOrganization(boolean organization) {
        isOrganization = organization;
    }

    /**
     * Accepts null, after which getQPS() returns null.
     */
    public void setQPS(Integer QPS) {
        this.QPS = QPS;
    }

    public void setReadStatus(boolean readStatus) {
        isReadStatus = readStatus;
    }

    public void setRecommendMessage(boolean recommendMessage) {
        isRecommendMessage = recommendMessage;
    }

    public void setSecretWall(boolean secretWall) {
        isSecretWall = secretWall;
    }

    /**
     * Changes only isSwan; no setter touches any other flag, and no flag is derived from another.
     */
    public void setSwan(boolean swan) {
        isSwan = swan;
    }

    /**
     * Accepts null, after which getTPS() returns null.
     */
    public void setTPS(Integer TPS) {
        this.TPS = TPS;
    }

    public void setTagGroup(boolean tagGroup) {
        isTagGroup = tagGroup;
    }

    public void setTakeScreen(boolean takeScreen) {
        isTakeScreen = takeScreen;
    }

    public void setTheme(boolean theme) {
        isTheme = theme;
    }

    public void setURLMessage(boolean URLMessage) {
        isURLMessage = URLMessage;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setVideoMessage(boolean videoMessage) {
        isVideoMessage = videoMessage;
    }

    public void setVoIP(boolean voIP) {
        isVoIP = voIP;
    }

    public void setVoiceMessage(boolean voiceMessage) {
        isVoiceMessage = voiceMessage;
    }

    /**
     * Like every setter here it returns void, so calls cannot be chained.
     */
    public void setWallet(boolean wallet) {
        isWallet = wallet;
    }
}
