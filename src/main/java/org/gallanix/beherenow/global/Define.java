/*
 * Holds shared constants: tab positions, query-parameter names for the different feed requests,
 * JSON field names for parsing the wisdom feed, date patterns, and two parallel arrays that pair
 * topic labels with playlist keys. Other classes read these static fields. Nothing here has
 * behaviour of its own.
 */
package org.gallanix.beherenow.global;

/**
 * Constant fields: tab indexes, API parameter names, feed tags and date formats.
 */
public class Define {

    // tab interface
    public static final int TABBAR_INDEX_WOW = 0;
    /**
     * Tab indexes run from 0 to 3, and MAIN_TAB_COUNT equals the number of them, so adding or
     * removing a tab means updating both.
     */
    public static final int TABBAR_INDEX_ARTICLES = 1;
    public static final int TABBAR_INDEX_VIDEOS = 2;
    public static final int TABBAR_INDEX_PODCASTS = 3;
    public static final int TABBAR_INDICATOR_MOVE_TO_DURATION = 250;
    public static final int MAIN_TAB_COUNT = 4;

    // Query fields
    public static final String TAG_API_PARAM_ALT = "alt";
    /**
     * Value paired with the alt parameter name above, asking for a JSON response.
     */
    public static final String TAG_API_PARAM_VALUE_JSON = "json";
    public static final String TAG_API_PARAM_TAG = "tag";
    public static final String TAG_API_PARAM_MAX_RESULTS = "max-results";
    public static final String TAG_API_PARAM_START_INDEX = "start-index";

    public static final String TAG_API_PARAM_VIDEO_PART = "part";
    public static final String TAG_API_PARAM_VIDEO_MAXRESULTS = "maxResults";
    public static final String TAG_API_PARAM_VIDEO_PLAYLISTID = "playlistId";
    public static final String TAG_API_PARAM_VIDEO_ORDER = "order";
    public static final String TAG_API_PARAM_VIDEO_KEY = "key";
    public static final String TAG_API_PARAM_VIDEO_CHANNELID = "channelId";
    public static final String TAG_API_PARAM_VIDEO_PAGE_TOKEN = "pageToken";

    /**
     * TAG_API_PODCAST_PAGED and TAG_API_PARAM_PAGED hold the same string, so either produces the
     * same query parameter.
     */
    public static final String TAG_API_PODCAST_PAGED = "paged";
    public static final String TAG_API_PODCAST_POSTS_PER_PAGE = "posts_per_page";
    public static final String TAG_API_PARAM_PAGED = "paged";

    // wow fields
    public static final String TAG_WOW_ENTRY_FEED = "feed";
    /**
     * FragWow looks up TAG_WOW_ENTRY_FEED and then this key inside it, so the feed must nest the
     * entry array under the feed object.
     */
    public static final String TAG_WOW_ENTRY = "entry";
    public static final String TAG_WOW_ENTRY_LINK = "link";
    public static final String TAG_WOW_ENTRY_LINK_HREF = "href";
    public static final String TAG_WOW_ENTRY_LINK_TYPE = "type";
    public static final String TAG_WOW_ENTRY_PUBLISHED = "published";
    /**
     * The three "$t" constants share one value: the name of the text field inside the published,
     * content and title objects. Each field has its own constant.
     */
    public static final String TAG_WOW_ENTRY_PUBLISHED_T = "$t";
    public static final String TAG_WOW_ENTRY_CONTENT = "content";
    public static final String TAG_WOW_ENTRY_CONTENT_T = "$t";
    public static final String TAG_WOW_ENTRY_TITLE = "title";
    public static final String TAG_WOW_ENTRY_TITLE_T = "$t";
    /**
     * Link type value compared against each entry link's type field.
     */
    public static final String WOW_LINK_TYPE_TEXT_HTML = "text/html";

    // datetime display format
    public static final String DATEFORMAT_DATE = "EEE, dd MMM yyyy HH:mm:ss Z";
    /**
     * Video date pattern: the letter T is quoted as a literal and there is no zone, so the parsed
     * time uses the formatter's default time zone.
     */
    public static final String DATEFORMAT_VIDEO_DATE = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Day of month as two digits and short month name, each formatted on its own rather than as
     * one full date.
     */
    public static final String DATEFORMAT_DAY = "dd";
    public static final String DATEFORMAT_MONTH = "MMM";
    
    /**
     * Searchable fields; each matches the playlist key at the same index in gSearchableFieldsKeys.
     */
    public static String[] gSearchableFields = {
        "Artículos en Español",
        "Attachment",
        "Awareness/Mindfulness",
        "Compassion",
        "Conscious Aging",
        "Consciousness",
        "Cultivation",
        "Death & Dying",
        "Disturbing Emotions",
        "Faith & Trust",
        "Forgiveness",
        "Life Perspective",
        "Loving Awareness",
        "Loving Kindness",
        "Meditation",
        "Neem Karoli Baba",
        "Psychedelics",
        "Relationships",
        "Spiritual Practices",
        "Surrender",
        "The Guru",
        "The Soul",
        "The Witness",
        "Unconditional Love",
    };

    /**
     * Youtube playlist keys for field search
     */
    public static String [] gSearchableFieldsKeys = {
        "PL0N3CYqDABUJQwKIhhpAzm4zxFKEotgCR",
        "PL0N3CYqDABULj8bnd6lF2Vz", //=Attachment
        "PL0N3CYqDABUJFoL2V59UNLrd95P-ff3jZ",// =Awareness/Mindfulness
        "PL0N3CYqDABUJwBXSQjKBTf_ZyYwtakE4r", //"Compassion"
        "PL0N3CYqDABULirK4dcO-l2hMzZ2I_U3un", // "Conscious Aging"
        "PL0N3CYqDABUKDBoX0iERueVbQbGydpu18", // "Consciousness"
        "PL0N3CYqDABUKFr9djMH7dMsIS59Ly1MeQ", // "Cultivation"
        "PL0N3CYqDABUKnUw6V67VDkTmpXIFKNXpL", // "Death & Dying"
        "PL0N3CYqDABUKHr3ApYssk74fVjExM4NZs", // "Disturbing Emotions"
        "PL0N3CYqDABUJb-MX9rWQUBjMUEeX4GNWe", //"Faith & Trust"
        "PL0N3CYqDABUKWtHzFHFr0B9jqXUbeulEo", // "Forgiveness"
        "PL0N3CYqDABUJgT2vwAXMZwgqm9aO5pAf7", // "Life Perspective"
        "PL0N3CYqDABUK_7SHemSsnFUiG7V67L-nl", // "Loving Awareness"
        "PL0N3CYqDABUJ__YZeEjN0mdXGbjF-4CQc", //"Loving Kindness"
        "PL0N3CYqDABUIMY7f0t9TKxIrlwvvIFLsa", // "Meditation"
        "PL0N3CYqDABULQ7yE3d3I0-JkK6HdTz9-p", // "Neem Karoli Baba"
        "PL0N3CYqDABUK4Dr7cSZW-vDTh7LLwC1j9", // "Psychedelics"
        "PL0N3CYqDABULWk8zTfPUXCtXZ4O6vcyQP", //"Relationships"
        "PL0N3CYqDABULRR7aUFoKPvXoppcZvRIxI", //"Spiritual Practices"
        "PL0N3CYqDABULfhiY4UvhqmuiQgIWDSgR2", // "Surrender"
        "PL0N3CYqDABUIeVOToRK7KrId7QiBWvupd", //"The Guru"
        "PL0N3CYqDABUIIhbNYd5921Gjy-umHpu0R", //"The Soul"
        "PL0N3CYqDABULaN5s5KiODITITogiSKc4K", //"The Witness"
        "PL0N3CYqDABUJKkFQXH1nin3StR8GgjKj7", //Unconditional Love
    };
}
