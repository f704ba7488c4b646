/*
 * Parses one manifest's JSON text in the constructor into final fields and keeps the text itself
 * for comparison. Each key is read with org.json's opt methods, so absent keys give null, false or
 * the default stated here, while primaryHex is read strictly. Nested objects become the small
 * nested classes below or manifest model classes, built only when their key holds an object. The
 * feature, submenu and popup maps are passed in and held by reference. The only fields that can be
 * reassigned after construction are isMainManifest, cached and built.
 */
package com.norvario.core.models;

import com.norvario.core.manifest.models.FoobarObject;
import com.norvario.core.manifest.models.ImageObject;
import com.norvario.core.manifest.models.LabelObject;
import com.norvario.core.manifest.models.LaunchPopupObject;
import com.norvario.core.manifest.models.LineObject;
import com.norvario.core.manifest.models.MultiMenuObject;
import com.norvario.core.manifest.models.SliderObject;
import com.norvario.core.manifest.models.TabBar;

import java.io.Serializable;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import static com.norvario.core.manifest.ManifestParser.feature;
import static com.norvario.core.manifest.ManifestParser.keys;

/**
 * One manifest of the feed: the layout keys and settings of a home screen. Features, submenus and
 * popups are the feed's, shared by all its manifests. Absent objects are null, absent texts null
 * unless a default is given here.
 */
public class Manifest implements Serializable {
    /** Set on the manifest the app is built from. */
    public boolean isMainManifest = false;
    /**
     * Kept exactly as passed rather than re-serialized from the parsed object, so two manifests
     * match by getJson only when their source text matches character for character.
     */
    private final String json;
    private boolean cached = false;
    /**
     * The constructor never sets this, so a freshly parsed manifest reports isBuilt false until a
     * caller uses setBuilt.
     */
    private boolean built = false;

    /**
     * Stored by reference, not copied. Entries a caller adds to these maps after construction show
     * through getFeatures, getSubmenus and getPopups of every manifest given the same map.
     */
    private final Map<String, FeatureObject> features;
    private final Map<String, Submenu> submenus;
    private final Map<String, Popup> popups;

    /**
     * All false when their key is absent, because optBoolean without a fallback returns false.
     */
    private final boolean minZero, showNavBar, showNavBarSettings, navBarLeftWeatherWidget, widgetToWhere, listMenuShowIndicator, loginEnabled, rememberLogin;
    private final int menuColumns;
    /**
     * Nullable texts, except where the constructor gives a default: defaultWeatherUnits "auto",
     * section0Type "" and menuType "0".
     */
    private final String primaryHex, navBarTextColor, defaultWeatherUnits, initialPopup, defaultLat, defaultLong, navBarImageUrl, title, navBarColor, navBarLeftButtonKey;
    private final String tickerDefaultText, tickerActiveTextHex, tickerActiveHex, tickerDefaultTextHex, tickerDefaultHex, tickerBackgroundImageURL, tickerBackgroundImageAlpha, tickerTapeHours;
    private final String weatherBGHex, weatherTextHex, section0BGHex, section0TextHex, section0FillHex, section0IconHex, section0Type;
    private final String menuType, backgroundHex, backgroundImageLink, backgroundImageAlpha, backgroundScaleType, buttonTextHex, buttonHex, type0SeparatorHex, secondaryEID;
    private final String statusBarBackgroundHex, authType, pinID, featureToOpen, adFeed, xAPIKey, blogDisclaimer, vertical, weatherCountyName, apprissStage;
    private final String loginLogo, usernameText, passwordText;
    private final Vector<String> languages, layout;
    private final Beta beta;
    private final DrawerObject drawerObject;
    private final FeatureObject rightStatusItem;
    private final FoobarObject foobarObject;
    private final CollectionObject collectionView;
    private final ImageObject image, image1;
    private final LabelObject label;
    private final LabelObject label1;
    private final LineObject line, line1, line2, line3, line4;
    private final Build buildObject;
    private final SliderObject sliderObject;
    private final CalendarWidget calendarWidget;
    private final DigestObject digestObject;
    private final MultiMenuObject multiMenu;
    private final LaunchPopupObject launchPopupObject;
    private final TabBar tabBar;
    private final LoginButton registerButton, forgotPasswordButton;

    /**
     * @param json the manifest's JSON object; primaryHex is required
     */
    public Manifest(String json, Map<String, FeatureObject> features, Map<String, Submenu> submenus, Map<String, Popup> popups) throws JSONException {
        this.json = json;
        this.features = features;
        this.submenus = submenus;
        this.popups = popups;
        // Parses the text once; malformed JSON throws JSONException out of the constructor. m
        // stays the whole manifest object, while o is scratch space reused by the conditional
        // assignments below.
        JSONObject m = new JSONObject(json), o;

        minZero = m.optBoolean("minZero");
        // Unlike the opt calls, getString throws JSONException when primaryHex is missing, so a
        // manifest without it cannot be constructed at all.
        primaryHex = m.getString("primaryHex");
        navBarTextColor = m.optString("navBarTextColor", null);
        // optJSONArray yields null when the key is absent or holds no array, and that null is
        // passed to keys as is, the same way Build does.
        languages = keys(m.optJSONArray("languages"));
        layout = keys(m.optJSONArray("layout"));
        defaultWeatherUnits = m.optString("defaultWeatherUnits", "auto");
        // Pattern used for each nested object: the assignment inside the condition stores the
        // lookup in o, and the object is built from o only when the key holds a JSON object;
        // otherwise the field is null. Reusing o does no harm, because each expression reads it
        // right after setting it.
        beta = (o = m.optJSONObject("beta")) != null ? new Beta(o) : null;
        // Several fields are read from keys with another name: initialPopup from popupLink,
        // showNavBar from iOSShowNavBar, navBarImageUrl from navBarImageURL and weatherCountyName
        // from defaultCity. Trace a setting by its JSON key, not its field name.
        initialPopup = m.optString("popupLink", null);
        defaultLat = m.optString("defaultLat", null);
        defaultLong = m.optString("defaultLong", null);
        showNavBar = m.optBoolean("iOSShowNavBar");
        navBarImageUrl = m.optString("navBarImageURL", null);
        title = m.optString("title", null);
        drawerObject = (o = m.optJSONObject("drawerMenu")) != null ? new DrawerObject(o) : null;
        showNavBarSettings = m.optBoolean("showNavBarSettings");
        navBarColor = m.optString("navBarColor", null);
        navBarLeftButtonKey = m.optString("navBarLeftButtonKey", null);
        navBarLeftWeatherWidget = m.optBoolean("navBarLeftWeatherWidget");
        // ManifestParser.feature receives the raw lookup, which is null when the key is absent or
        // holds no object, and its result is stored as is.
        rightStatusItem = feature(m.optJSONObject("rightStatusItem"));
        foobarObject = (o = m.optJSONObject("foobar")) != null ? new FoobarObject(o) : null;
        collectionView = (o = m.optJSONObject("collectionView")) != null ? new CollectionObject(o) : null;
        // The image helper below returns null when the key holds no object.
        image = image(m.optJSONObject("image"));
        image1 = image(m.optJSONObject("image1"));
        label = (o = m.optJSONObject("label")) != null ? new LabelObject(o) : null;
        label1 = (o = m.optJSONObject("label1")) != null ? new LabelObject(o) : null;
        line = (o = m.optJSONObject("line")) != null ? new LineObject(o) : null;
        line1 = (o = m.optJSONObject("line1")) != null ? new LineObject(o) : null;
        line2 = (o = m.optJSONObject("line2")) != null ? new LineObject(o) : null;
        line3 = (o = m.optJSONObject("line3")) != null ? new LineObject(o) : null;
        line4 = (o = m.optJSONObject("line4")) != null ? new LineObject(o) : null;
        // Build is created even when "build" is absent, because its constructor accepts null.
        // getBuildObject therefore never returns null, unlike the other object getters.
        buildObject = new Build(m.optJSONObject("build"));
        sliderObject = (o = m.optJSONObject("slider")) != null ? new SliderObject(o) : null;
        tickerDefaultText = m.optString("tickerDefaultText", null);
        tickerActiveTextHex = m.optString("tickerActiveTextHex", null);
        tickerActiveHex = m.optString("tickerActiveHex", null);
        tickerDefaultTextHex = m.optString("tickerDefaultTextHex", null);
        tickerDefaultHex = m.optString("tickerDefaultHex", null);
        tickerBackgroundImageURL = m.optString("tickerBackgroundImageURL", null);
        tickerBackgroundImageAlpha = m.optString("tickerBackgroundImageAlpha", null);
        tickerTapeHours = m.optString("tickerTapeHours", null);
        widgetToWhere = m.optBoolean("widgetToWhere");
        weatherBGHex = m.optString("weatherBGHex", null);
        weatherTextHex = m.optString("weatherTextHex", null);
        calendarWidget = (o = m.optJSONObject("calendarWidget")) != null ? new CalendarWidget(o) : null;
        section0BGHex = m.optString("section0BGHex", null);
        section0TextHex = m.optString("section0TextHex", null);
        section0FillHex = m.optString("section0FillHex", null);
        section0IconHex = m.optString("section0IconHex", null);
        section0Type = m.optString("section0Type", "");
        menuType = m.optString("menuType", "0");
        backgroundHex = m.optString("backgroundHex", null);
        backgroundImageLink = m.optString("backgroundImageLink", null);
        backgroundImageAlpha = m.optString("backgroundImageAlpha", null);
        // Read from the androidBGScaleType key.
        backgroundScaleType = m.optString("androidBGScaleType", null);
        // Defaults to 3 at both levels. No tileMenuDependencies object gives 3, an object without
        // numberOfColumns gives 3, and {"numberOfColumns": 4} gives 4. No bounds are applied.
        menuColumns = (o = m.optJSONObject("tileMenuDependencies")) != null ? o.optInt("numberOfColumns", 3) : 3;
        buttonTextHex = m.optString("buttonTextHex", null);
        buttonHex = m.optString("buttonHex", null);
        listMenuShowIndicator = m.optBoolean("listMenuShowIndicator");
        type0SeparatorHex = m.optString("type0SeparatorHex", null);
        digestObject = (o = m.optJSONObject("digest")) != null ? new DigestObject(o) : null;
        // Read from the digestEID key.
        secondaryEID = m.optString("digestEID", null);
        multiMenu = (o = m.optJSONObject("multiMenu")) != null ? new MultiMenuObject(o) : null;
        // The launchPopup helper below returns null when the key holds no object.
        launchPopupObject = launchPopup(m.optJSONObject("launchPopup"));
        // Read from the iOSStatusBarBackgroundHex key.
        statusBarBackgroundHex = m.optString("iOSStatusBarBackgroundHex", null);
        loginEnabled = m.optBoolean("loginEnabled");
        authType = m.optString("authType", null);
        rememberLogin = m.optBoolean("rememberLogin");
        pinID = m.optString("pinID", null);
        featureToOpen = m.optString("featureToOpen", null);
        tabBar = (o = m.optJSONObject("tabBar")) != null ? new TabBar(o) : null;
        adFeed = m.optString("adFeed", null);
        xAPIKey = m.optString("xAPIKey", null);
        blogDisclaimer = m.optString("blogDisclaimer", null);
        vertical = m.optString("vertical", null);
        weatherCountyName = m.optString("defaultCity", null);
        apprissStage = m.optString("apprissStage", null);
        loginLogo = m.optString("loginLogo", null);
        usernameText = m.optString("usernameText", null);
        passwordText = m.optString("passwordText", null);
        // Both login buttons follow the conditional pattern, so each getter may return null.
        registerButton = (o = m.optJSONObject("registerButton")) != null ? new LoginButton(o) : null;
        forgotPasswordButton = (o = m.optJSONObject("forgotPasswordButton")) != null ? new LoginButton(o) : null;
    }

    /**
     * Builds an ImageObject for image or image1, or returns null when the key holds no object.
     * Every value stays a string as in the JSON, null when absent, except height and the two
     * button locations.
     */
    private static ImageObject image(JSONObject o) {
        if (o == null) return null;
        ImageObject image = new ImageObject();
        image.setUrl(o.optString("url", null));
        // "true" sizes the image from its actual width and height.
        image.setHeight(o.optString("height", "true"));
        image.setBgHex(o.optString("bgColorHex", null));
        image.setImageAlpha(o.optString("imageAlpha", null));
        image.setBgAlpha(o.optString("backgroundAlpha", null));
        image.setActualImageWidth(o.optString("actualImageWidth", null));
        image.setActualImageHeight(o.optString("actualImageHeight", null));
        image.setLeftButton(o.optString("leftButton", null));
        image.setRightButton(o.optString("rightButton", null));
        // The fallback is the fresh object's current value, so an absent key keeps ImageObject's
        // default location rather than null. The right button works the same way.
        image.setLeftButtonLocation(o.optString("leftButtonLocation", image.getLeftButtonLocation()));
        image.setRightButtonLocation(o.optString("rightButtonLocation", image.getRightButtonLocation()));
        return image;
    }

    /**
     * Returns null when launchPopup is absent. Otherwise every boolean flag defaults to true, so
     * an empty launchPopup object still yields a popup with showOnce and all four policy flags on.
     */
    private static LaunchPopupObject launchPopup(JSONObject o) {
        if (o == null) return null;
        LaunchPopupObject popup = new LaunchPopupObject();
        popup.setTitle(o.optString("title", null));
        // Passing the getter as the fallback keeps LaunchPopupObject's own default description and
        // accept text when those keys are absent, whereas a missing title becomes null.
        popup.setDescription(o.optString("description", popup.getDescription()));
        popup.setAcceptText(o.optString("acceptText", popup.getAcceptText()));
        popup.setShowOnce(o.optBoolean("showOnce", true));
        popup.setOcvPrivacyPolicy(o.optBoolean("ocvPrivacyPolicy", true));
        popup.setOcvEULA(o.optBoolean("ocvEULA", true));
        popup.setOcvAccessibilityStatement(o.optBoolean("ocvAccessibilityStatement", true));
        popup.setOcvPII(o.optBoolean("ocvPII", true));
        // Each action key is added in array order; keys is given null when actions is absent.
        for (String key : keys(o.optJSONArray("actions"))) popup.addAction(key);
        return popup;
    }

    /** The manifest's JSON text, to tell a changed manifest from the one loaded. */
    public String getJson() { return json; }
    /**
     * Only writes cached; the constructor leaves it false.
     */
    public void setCached(boolean cached) { this.cached = cached; }
    public boolean isBuilt() { return built; }
    public void setBuilt(boolean built) { this.built = built; }

    public Map<String, FeatureObject> getFeatures() { return features; }
    public Map<String, Submenu> getSubmenus() { return submenus; }
    public Map<String, Popup> getPopups() { return popups; }

    public boolean isMinZero() { return minZero; }
    public String getPrimaryHex() { return primaryHex; }
    public String getNavBarTextColor() { return navBarTextColor; }
    public Vector<String> getLanguages() { return languages; }
    public Vector<String> getLayout() { return layout; }
    public String getDefaultWeatherUnits() { return defaultWeatherUnits; }
    public Beta getBeta() { return beta; }
    public String getInitialPopup() { return initialPopup; }
    public String getDefaultLat() { return defaultLat; }
    public String getDefaultLong() { return defaultLong; }
    public boolean isShowNavBar() { return showNavBar; }
    public String getNavBarImageUrl() { return navBarImageUrl; }
    public String getTitle() { return title; }
    public DrawerObject getDrawerObject() { return drawerObject; }
    public boolean isShowNavBarSettings() { return showNavBarSettings; }
    public String getNavBarColor() { return navBarColor; }
    /** null: no left button, "": none shown, else the key of the feature it runs. */
    public String getNavBarLeftButtonKey() { return navBarLeftButtonKey; }
    /**
     * A boolean getter named get rather than is, false when the key is absent.
     */
    public boolean getNavBarLeftWeatherWidget() { return navBarLeftWeatherWidget; }
    public FeatureObject getRightStatusItem() { return rightStatusItem; }
    public FoobarObject getFoobarObject() { return foobarObject; }
    public CollectionObject getCollectionView() { return collectionView; }
    public ImageObject getImage() { return image; }
    public ImageObject getImage1() { return image1; }
    public LabelObject getLabel() { return label; }

    public LabelObject getLabel1() { return label1; }
    public LineObject getLine() { return line; }
    public LineObject getLine1() { return line1; }
    public LineObject getLine2() { return line2; }
    public LineObject getLine3() { return line3; }
    public LineObject getLine4() { return line4; }
    /**
     * Never null, even when the manifest has no build object.
     */
    public Build getBuildObject() { return buildObject; }
    public SliderObject getSliderObject() { return sliderObject; }
    public String getTickerDefaultText() { return tickerDefaultText; }
    public String getTickerActiveTextHex() { return tickerActiveTextHex; }
    public String getTickerActiveHex() { return tickerActiveHex; }
    public String getTickerDefaultTextHex() { return tickerDefaultTextHex; }
    public String getTickerDefaultHex() { return tickerDefaultHex; }
    public String getTickerBackgroundImageURL() { return tickerBackgroundImageURL; }
    public String getTickerBackgroundImageAlpha() { return tickerBackgroundImageAlpha; }
    public String getTickerTapeHours() { return tickerTapeHours; }
    public boolean isWidgetToWhere() { return widgetToWhere; }
    public String getWeatherBGHex() { return weatherBGHex; }
    public String getWeatherTextHex() { return weatherTextHex; }
    public CalendarWidget getCalendarWidget() { return calendarWidget; }
    public String getSection0BGHex() { return section0BGHex; }
    public String getSection0TextHex() { return section0TextHex; }
    public String getSection0FillHex() { return section0FillHex; }
    public String getSection0IconHex() { return section0IconHex; }
    public String getSection0Type() { return section0Type; }
    public String getMenuType() { return menuType; }
    public String getBackgroundHex() { return backgroundHex; }
    public String getBackgroundImageLink() { return backgroundImageLink; }
    public String getBackgroundImageAlpha() { return backgroundImageAlpha; }
    public String getBackgroundScaleType() { return backgroundScaleType; }
    /**
     * Returns numberOfColumns as parsed, or 3.
     */
    public int getMenuColumns() { return menuColumns; }
    public String getButtonTextHex() { return buttonTextHex; }
    public String getButtonHex() { return buttonHex; }
    public boolean isListMenuShowIndicator() { return listMenuShowIndicator; }
    public String getType0SeparatorHex() { return type0SeparatorHex; }
    public DigestObject getDigestObject() { return digestObject; }
    public String getSecondaryEID() { return secondaryEID; }
    public MultiMenuObject getMultiMenu() { return multiMenu; }
    public LaunchPopupObject getLaunchPopupObject() { return launchPopupObject; }
    public String getStatusBarBackgroundHex() { return statusBarBackgroundHex; }
    public boolean isLoginEnabled() { return loginEnabled; }
    public String getAuthType() { return authType; }
    public boolean rememberLogin() { return rememberLogin; }
    public String getPinID() { return pinID; }
    /** Key of the feature the app opens instead of its home, if any. */
    public String getFeatureToOpen() { return featureToOpen; }
    public TabBar getTabBar() { return tabBar; }
    public String getAdFeed() { return adFeed; }
    public String getxAPIKey() { return xAPIKey; }
    public String getBlogDisclaimer() { return blogDisclaimer; }
    public String getVertical() { return vertical; }
    public String getWeatherCountyName() { return weatherCountyName; }
    public String getApprissStage() { return apprissStage; }
    public String getLoginLogo() { return loginLogo; }
    public String getUsernameText() { return usernameText; }
    public String getPasswordText() { return passwordText; }
    public LoginButton getRegisterButton() { return registerButton; }
    public LoginButton getForgotPasswordButton() { return forgotPasswordButton; }

    /**
     * Created only when the manifest has a beta object, so getBeta returns null otherwise. Both
     * texts are null when their key is absent.
     */
    public static class Beta implements Serializable {
        private final String missingContent, overlayText;

        /**
         * This constructor and those of the other nested classes are package-private, so only code
         * in this package builds these objects from JSON.
         */
        Beta(JSONObject o) {
            missingContent = o.optString("missingContent", null);
            overlayText = o.optString("overlayText", null);
        }

        public String getMissingContent() { return missingContent; }
        public String getOverlayText() { return overlayText; }
    }

    /** The drawer menu; url is the key of its submenu. */
    public static class DrawerObject implements Serializable {
        private final String drawerTitle, type, url;

        DrawerObject(JSONObject o) {
            drawerTitle = o.optString("drawerTitle", null);
            // type defaults to "" when absent, while the title and url default to null.
            type = o.optString("type", "");
            url = o.optString("url", null);
        }

        public String getDrawerTitle() { return drawerTitle; }
        public String getType() { return type; }
        public String getUrl() { return url; }
    }

    /** Feature keys of section0 (zero) and section1 (one). */
    public static class Build implements Serializable {
        private final Vector<String> zero, one;

        /**
         * A missing build object and a missing array inside it both reach keys as null, so the two
         * cases give the same vectors.
         */
        Build(JSONObject o) {
            zero = keys(o != null ? o.optJSONArray("zero") : null);
            one = keys(o != null ? o.optJSONArray("one") : null);
        }

        public Vector<String> getZero() { return zero; }
        public Vector<String> getOne() { return one; }
    }

    /**
     * Built only when calendarWidget holds an object; all five texts are null when their key is
     * absent.
     */
    public static class CalendarWidget implements Serializable {
        private final String backgroundHex, accentHex, analyticsName, title, url;

        CalendarWidget(JSONObject o) {
            backgroundHex = o.optString("backgroundHex", null);
            accentHex = o.optString("accentHex", null);
            analyticsName = o.optString("analyticsName", null);
            title = o.optString("title", null);
            url = o.optString("url", null);
        }

        public String getBackgroundHex() { return backgroundHex; }
        public String getAccentHex() { return accentHex; }
        public String getAnalyticsName() { return analyticsName; }
        public String getTitle() { return title; }
        public String getUrl() { return url; }
    }

    /** A button of the login screen; featureID is the key of the feature it runs. */
    public static class LoginButton implements Serializable {
        private final String buttonText, featureID;

        /**
         * featureID is read as text, null when absent. Nothing here checks that it names a key of
         * the features map.
         */
        LoginButton(JSONObject o) {
            buttonText = o.optString("buttonText", null);
            featureID = o.optString("featureID", null);
        }

        public String getButtonText() { return buttonText; }
        public String getFeatureID() { return featureID; }
    }
}
