package com.elvalio.itelmobiledialer.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * In-memory caches that CommonDataLoaderService fills from the database: contact names, lookup
 * keys and photo URIs by processed number, app subscribers, group names and members. Screens read
 * the same maps under the names they know them by.
 */
public final class AppDataCache {
    /** Device contact name by processed number. */
    public static final Map<String, String> contactNames = Collections.synchronizedMap(new HashMap<String, String>());
    public static final Map<String, String> nameCache = contactNames;
    public static final Map<String, String> contactNameMap = contactNames;
    public static final Map<String, String> contactNameCache = contactNames;
    public static final Map<String, String> nameByNumber = contactNames;
    public static final Map<String, String> displayNames = contactNames;
    public static final Map<String, String> contactsByNumber = contactNames;
    public static final Map<String, String> contactCache = contactNames;
    public static final Map<String, String> numberMap = contactNames;

    /** Device contact lookup key by processed number. */
    public static final Map<String, String> contactLookupKeys = Collections.synchronizedMap(new HashMap<String, String>());

    /** Device contact photo URI by processed number. */
    public static final Map<String, String> contactPhotoUris = Collections.synchronizedMap(new HashMap<String, String>());
    public static final Map<String, String> photoPathMap = contactPhotoUris;
    public static final Map<String, String> photoPathCache = contactPhotoUris;
    public static final Map<String, String> photoByNumber = contactPhotoUris;
    public static final Map<String, String> profilePathCache = contactPhotoUris;

    /** Lookup key by number of the contacts that use the app. */
    public static final Map<String, String> subscriberLookupKeys = Collections.synchronizedMap(new HashMap<String, String>());
    public static final Map<String, String> appContacts = subscriberLookupKeys;
    public static final Map<String, String> contactsByKey = subscriberLookupKeys;
    public static final Map<String, String> subscribers = Collections.synchronizedMap(new HashMap<String, String>());

    /** Group name and picture path by group id (the loader reads key_group_image_path). */
    public static final Map<String, String> groupNames = Collections.synchronizedMap(new HashMap<String, String>());
    public static final Map<String, String> groupNameMap = groupNames;
    public static final Map<String, String> groupMembers = Collections.synchronizedMap(new HashMap<String, String>());
    public static final Map<String, String> groupPhotos = groupMembers;

    public static final Set<String> blockedNumbers = Collections.synchronizedSet(new HashSet<String>());
    public static final Set<String> typingMutedChats = Collections.synchronizedSet(new HashSet<String>());

    private AppDataCache() {
    }
}
