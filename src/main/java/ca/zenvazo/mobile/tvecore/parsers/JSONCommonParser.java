/*
 * Turns org.json trees from content responses into the app's model objects, and supplies
 * null-tolerant getters that the readers build on. Most list parsers read an "Items" array and
 * hand each entry to the model's JSONObject constructor. Failure policy differs by method: some
 * return null for the whole list on the first bad entry, some skip bad entries, and some keep
 * whatever was parsed before the failure. readAuthenticationResources also records each resource
 * code with ContentManager.
 */
package ca.zenvazo.mobile.tvecore.parsers;

import ca.zenvazo.mobile.tvecore.data.ActionModel;
import ca.zenvazo.mobile.tvecore.data.Authentication;
import ca.zenvazo.mobile.tvecore.data.BroadcastNetwork;
import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.ContentPackage;
import ca.zenvazo.mobile.tvecore.data.ContentPeopleModel;
import ca.zenvazo.mobile.tvecore.data.Destination;
import ca.zenvazo.mobile.tvecore.data.FeaturedSpaceItem;
import ca.zenvazo.mobile.tvecore.data.IdName;
import ca.zenvazo.mobile.tvecore.data.Image;
import ca.zenvazo.mobile.tvecore.data.Listing;
import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.data.NestedCollectionTab;
import ca.zenvazo.mobile.tvecore.data.Season;
import ca.zenvazo.mobile.tvecore.data.SeasonContentCount;
import ca.zenvazo.mobile.tvecore.data.ShowPageWebTileItem;
import ca.zenvazo.mobile.tvecore.data.WatchedContent;
import ca.zenvazo.mobile.tvecore.data.WebTileItem;
import ca.zenvazo.mobile.tvecore.exceptions.ImageNotParsableException;
import ca.zenvazo.mobile.tvecore.exceptions.ModelNotParsableException;
import ca.zenvazo.mobile.tvecore.helpers.Converters;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONCommonParser {
    public final static String TAG = LogUtils.makeLogTag(JSONCommonParser.class);

    /**
     * Returns null for null input or when a present field has a type its getter cannot read; a
     * missing key just leaves that field null.
     */
    public static Destination readDestination(JSONObject jsonObject){
        if(jsonObject == null)
            return null;

        try {
            Destination obj =  new Destination();
            obj.Id = getLong(jsonObject,"Id");
            obj.Name = getString(jsonObject,"Name");
            obj.Desc = getString(jsonObject,"Desc");
            obj.Code = getString(jsonObject,"Code");
            obj.Channel = getString(jsonObject,"Channel");


            // Images starts empty, so a missing "Images" key still yields a non-null list; URLs
            // read before a failing element stay in it.
            List<String> images = new ArrayList<>();
            try{
                JSONArray jsonArray = jsonObject.getJSONArray("Images");
                for(int i=0;i<jsonArray.length();i++){
                    String url = jsonArray.getString(i);
                    images.add(url);
                }

            } catch (Exception e){
                LogUtils.LOGW(TAG,"Failed to read any images for this destination!");
            }
            obj.Images = images;
            return obj;
        } catch (Exception e) {
            LogUtils.LOGE(TAG,"Failed to parse destination:"+ e.getMessage());
            return null;
        }
    }

    /**
     * All or nothing: a missing "Items" array or one entry that Content rejects discards the whole
     * list and returns null. The argument must be non-null, since it is dereferenced unchecked.
     */
    public static List<Content> parseContentList(JSONObject jsonObject) {
        try {

            List<Content> lstContent = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("Items");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject content = jsonArray.getJSONObject(i);
                lstContent.add(new Content(content));
            }
            return lstContent;
        } catch (JSONException | ModelNotParsableException e) {
            LogUtils.LOGE(TAG,"Failed to parse content list: "+ e.getMessage());
            return null;
        }
    }
    /**
     * Same all-or-nothing contract as parseContentList, building Season objects.
     */
    public static List<Season> parseSeasonList(JSONObject jsonObject) {
        try {
            List<Season> lstContent = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("Items");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject content = jsonArray.getJSONObject(i);
                lstContent.add(new Season(content));
            }

            return lstContent;
        } catch (JSONException | ModelNotParsableException e) {
            LogUtils.LOGE(TAG,"Failed to parse content list: "+ e.getMessage());
            return null;
        }
    }

    /**
     * Same all-or-nothing contract, building SeasonContentCount objects.
     */
    public static List<SeasonContentCount> parseSeasonContentCountList(JSONObject jsonObject) {
        try {
            List<SeasonContentCount> lstContent = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("Items");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject content = jsonArray.getJSONObject(i);
                lstContent.add(new SeasonContentCount(content));
            }

            return lstContent;
        } catch (JSONException | ModelNotParsableException e) {
            LogUtils.LOGE(TAG, "Failed to parse content list: " + e.getMessage());
            return null;
        }
    }

    /**
     * Parses a json object into NestedCollectionTabs
     * @param jsonObject {@link JSONObject} to parse
     * @return {@link List<NestedCollectionTab>} nested collection tabs
     */
    public static List<NestedCollectionTab> parseNestedCollectionTabs(JSONObject jsonObject) {
        // One entry that fails NestedCollectionTab construction makes the whole result null.
        try {
            List<NestedCollectionTab> nestedCollectionTabs = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("Items");
            for (int i = 0; i < jsonArray.length(); i++) {
                NestedCollectionTab tab = new NestedCollectionTab(jsonArray.getJSONObject(i));
                nestedCollectionTabs.add(tab);
            }
            return nestedCollectionTabs;
        } catch (JSONException | ModelNotParsableException e) {
            LogUtils.LOGE(TAG, "Failed to parse home screen tabs: " + e.getMessage());
            return null;
        }
    }

    /**
     * Parses a json array into WebTile items
     * @param jsonArray {@link JSONArray} to parse
     * @return web tile items keyed by collection id, sorted by location
     */
    public static HashMap<Long, List<WebTileItem>> parseWebTileItems(JSONArray jsonArray) {
        // Tolerant at two levels: an outer entry that is not an object, lacks "collectionId" or
        // has a non-array "items" is skipped, and a bad inner item is dropped on its own. For
        // example, [{collectionId:5, items:[a, bad, b]}] yields {5: [a, b]} ordered by location. A
        // repeated collectionId replaces the earlier list.
        HashMap<Long, List<WebTileItem>> webTilesMap = new HashMap<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Long collectionId = jsonObject.getLong("collectionId");
                List<WebTileItem> webTileItems = new ArrayList<>();
                JSONArray items = (JSONArray) jsonObject.get("items");
                for (int j = 0; j < items.length(); j++) {
                    try {
                        WebTileItem webTileItem = new WebTileItem(items.getJSONObject(j));
                        webTileItems.add(webTileItem);
                    } catch (JSONException | ClassCastException e) {
                        LogUtils.LOGE(TAG, "Failed to parse webtile item: " + e.getMessage());
                    }
                }
                // Sorting happens per collection before storing, so each map value is already in
                // location order.
                Collections.sort(webTileItems, new WebTileItem.Comparators.ByLocation());
                webTilesMap.put(collectionId, webTileItems);
            } catch (JSONException | ClassCastException e) {
                LogUtils.LOGE(TAG, "Failed to parse webtile: " + e.getMessage());
            }
        }

        return webTilesMap;
    }

    /**
     * Parses a json array into show page WebTile items
     * @param jsonArray {@link JSONArray} to parse
     * @return web tile items keyed by media id
     */
    public static HashMap<Long, List<ShowPageWebTileItem>> parseShowPageWebTileItems(JSONArray jsonArray) {
        // Same two-level skipping as parseWebTileItems, keyed by "mediaId" instead; the items keep
        // their array order because no sort is applied.
        HashMap<Long, List<ShowPageWebTileItem>> webTilesMap = new HashMap<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Long mediaId = jsonObject.getLong("mediaId");
                List<ShowPageWebTileItem> webTileItems = new ArrayList<>();
                JSONArray items = (JSONArray) jsonObject.get("items");
                for (int j = 0; j < items.length(); j++) {
                    try {
                        ShowPageWebTileItem webTileItem = new ShowPageWebTileItem(items.getJSONObject(j));
                        webTileItems.add(webTileItem);
                    } catch (JSONException | ClassCastException e) {
                        LogUtils.LOGE(TAG, "Failed to parse webtile item: " + e.getMessage());
                    }
                }
                webTilesMap.put(mediaId, webTileItems);
            } catch (JSONException | ClassCastException e) {
                LogUtils.LOGE(TAG, "Failed to parse webtile: " + e.getMessage());
            }
        }

        return webTilesMap;
    }

    /**
     * All or nothing: one affiliate that fails construction makes the result null.
     */
    public static List<ChannelAffiliate> parseChannelAffiliateList(JSONObject jsonObject){

        try {
            List<ChannelAffiliate> lstChannelAffiliates = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("Items");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject affiliate = jsonArray.getJSONObject(i);
                lstChannelAffiliates.add(new ChannelAffiliate(affiliate));
            }

            return lstChannelAffiliates;
        } catch (JSONException | ModelNotParsableException e) {
            LogUtils.LOGE(TAG,"Failed to parse channel affiliate list: "+ e.getMessage());
            return null;
        }
    }

    /**
     * isNull is true for absent keys as well as JSON null, so title, subtitle, flag, action and
     * images are each optional. Any JSONException, such as an action with a "type" but no
     * "valueAndroid", returns null for the whole item instead of a partial one.
     */
    public static FeaturedSpaceItem parseFeaturedSpace(JSONObject jsonObject){
        FeaturedSpaceItem featuredSpaceItem = new FeaturedSpaceItem();
        try {
            if(!jsonObject.isNull("title"))
                featuredSpaceItem.setTitle(jsonObject.getString("title"));

            if(!jsonObject.isNull("subtitle"))
                featuredSpaceItem.setSubtitle(jsonObject.getString("subtitle"));

            if(!jsonObject.isNull("flag"))
                featuredSpaceItem.setFlag(jsonObject.getString("flag"));

            if(!jsonObject.isNull("action")
                    && !jsonObject.getJSONObject("action").isNull("type"))
                featuredSpaceItem.setActionModel(new ActionModel(jsonObject.getJSONObject("action").getString("type"),
                        jsonObject.getJSONObject("action").getString("valueAndroid")));

            if(!jsonObject.isNull("images")){
                List<Image> imageList = new ArrayList<>();
                JSONArray imagesArray = jsonObject.getJSONArray("images");

                for(int i=0; i < imagesArray.length(); i++) {
                    Image image = new Image();

                    if(!imagesArray.getJSONObject(i).isNull("url"))
                        image.setUrl(imagesArray.getJSONObject(i).getString("url"));

                    // Each typed image sets one picture URL: a type containing "16x9" sets the
                    // tablet URL and any other type sets the phone URL, and later images overwrite
                    // earlier ones. With types "16x9" then "4x3", the tablet gets the first URL
                    // and the phone the second. A typed image without "url" throws here and the
                    // whole item comes back null.
                    if(!imagesArray.getJSONObject(i).isNull("type")) {
                        image.setType(imagesArray.getJSONObject(i).getString("type"));

                        if(image.getType().contains("16x9"))
                            featuredSpaceItem.setTabletPictureUrl(imagesArray.getJSONObject(i).getString("url"));
                        else
                            featuredSpaceItem.setPhonePictureUrl(imagesArray.getJSONObject(i).getString("url"));
                    }
                    imageList.add(image);
                }
                featuredSpaceItem.setImageList(imageList);
            }

            return featuredSpaceItem;
        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * All or nothing: one listing that fails construction makes the result null.
     */
    public static List<Listing> parseListingList(JSONObject jsonObject){
        try {
            List<Listing> lstListings = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("Items");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject listing = jsonArray.getJSONObject(i);
                lstListings.add(new Listing(listing));
            }

            return lstListings;
        } catch (JSONException | ModelNotParsableException e) {
            LogUtils.LOGE(TAG,"Failed to parse listings: "+ e.getMessage());
            return null;
        }
    }
    /**
     * Unlike the all-or-nothing parsers, this never drops the whole list: a missing "Items" gives
     * an empty list, and an entry that fails is logged and skipped. Only null input returns null.
     */
    public static List<Media> parseMediaList(JSONObject jsonObject){
        if(jsonObject == null)
            return null;

        List<Media> lstMedia = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("Items");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject media = jsonArray.getJSONObject(i);
                    Media m = new Media(media);
                    lstMedia.add(m);
                } catch (JSONException | ModelNotParsableException e) {
                    LogUtils.LOGE(TAG, "Failed to parse media: " + e.getMessage());
                }
            }

        } catch (JSONException e) {
            LogUtils.LOGE(TAG,"Failed to parse media list: "+ e.getMessage());
        }

        return lstMedia;

    }

    /**
     * An absent or null "Number" becomes -1 via getInt; an absent "Id" leaves the id null. Values
     * of the wrong type throw to the caller.
     */
    public static Season readSeason(JSONObject jsonObject) throws JSONException {
        if(jsonObject == null)
            return null;
        Season season = new Season();
        season.setId(getLong(jsonObject,"Id"));

        season.setName(getString(jsonObject, "Name"));
        season.setNumber(getInt(jsonObject, "Number"));

        return season;

    }


    /**
     * A non-object element makes getJSONObject throw, and the exception propagates with no partial
     * list.
     */
    public static List<ContentPackage> readContentPackages(JSONArray jsonArray) throws JSONException {
        if(jsonArray == null)
            return null;
        List<ContentPackage> contentPackages = new ArrayList<>();
        for(int i=0; i < jsonArray.length(); i++) {
            JSONObject cp = jsonArray.getJSONObject(i);
            contentPackages.add(readContentPackage(cp));
        }

        return contentPackages;

    }


    /**
     * Duration comes back null when the key is absent; the date strings may be null and are passed
     * to Converters unchanged.
     */
    public static ContentPackage readContentPackage(JSONObject jsonObject) throws JSONException {
        if(jsonObject == null)
            return null;

        ContentPackage cp = new ContentPackage();
        cp.setId(getLong(jsonObject,"Id"));

        cp.setScheduleStartDateTime(Converters.parseISODateTime(getString(jsonObject, "ScheduleStartDateTime")));
        cp.setScheduleEndDateTime(Converters.parseISODateTime(getString(jsonObject, "ScheduleEndDateTime")));
        cp.setDuration(getFloat(jsonObject, "Duration"));
        return cp;

    }

    /**
     * required stays null when "Required" is absent or null, and resources is null when
     * "Resources" is absent or null.
     */
    public static Authentication readAuthentication(JSONObject jsonObject) throws JSONException {
        if(jsonObject == null)
            return null;
        Authentication authenticationSettings = new Authentication();

        authenticationSettings.required = getBoolean(jsonObject,"Required");
        authenticationSettings.resources= readAuthenticationResources(getJSONArray(jsonObject, "Resources"));

        return authenticationSettings;
    }

    /**
     * Every element must be an object with "ResourceCode"; the first one without it throws. Codes
     * are logged to ContentManager as they are read, so those before the failing element stay
     * recorded even though the call throws.
     */
    public static List<String> readAuthenticationResources(JSONArray jsonArray) throws JSONException {
        if(jsonArray == null)
            return null;

        List<String>   resources = new ArrayList<>();

        for(int i=0; i < jsonArray.length(); i++) {
            JSONObject container = jsonArray.getJSONObject(i);
            String resourceAccessCode = container.getString("ResourceCode");
            resources.add(resourceAccessCode);
            // log resource for later
            ContentManager.getInstance().logSeenResourceAccessCode(resourceAccessCode);
        }

        return resources;

    }
    /**
     * Every entry needs Id, FirstName, LastName, RoleName, Alias and Images. The catch sits
     * outside the loop, so the first incomplete entry ends parsing: with three entries where the
     * second lacks "Alias", only the first is returned.
     */
    public static List<ContentPeopleModel> readPeopleList(JSONArray items){
        if(items == null)
            return null;

        List<ContentPeopleModel> lstContentPeople = new ArrayList<>();

        JSONObject subJsonObject;
        try {
            int size = items.length();
            for (int i = 0; i < size; i++) {
                subJsonObject = items.getJSONObject(i);
                Long Id = subJsonObject.getLong("Id");
                String FirstName = subJsonObject.getString("FirstName");
                String LastName = subJsonObject.getString("LastName");
                ContentPeopleModel model = new ContentPeopleModel(Id, FirstName, LastName);
                model.setRoleName(subJsonObject.getString("RoleName"));
                model.setAlias(subJsonObject.getString("Alias"));

                    JSONArray images = subJsonObject.getJSONArray("Images");
                    // readImageList returns null if any image in the array fails, so a person can
                    // end up with a null image list.
                    model.setImageList(readImageList(images));

                lstContentPeople.add(model);
            }
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "Failed to parse content people model: " + e.getMessage());
        }

        return lstContentPeople;
    }


    /**
     * No null guard: the array must be non-null, and a missing "ContentId" or "Pos" throws to the
     * caller.
     */
    public static List<WatchedContent> readWatchList(JSONArray jsonArray) throws JSONException {
        List<WatchedContent> watchList = new ArrayList<>();
        JSONObject jsonObject;
        for(int i=0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.getJSONObject(i);
            Long contentId = jsonObject.getLong("ContentId");
            int pos = jsonObject.getInt("Pos");
            // content is left null
            watchList.add( new WatchedContent(contentId,null,pos));
        }

        return watchList;

    }

    /**
     * Returns null for a null object or absent key; a key present with JSON null still reaches
     * getDouble and throws. The double is narrowed to float.
     */
    public static Float getFloat(JSONObject jsonObject, String propertyName) throws JSONException {
        if (jsonObject != null && jsonObject.has(propertyName)) {
            return (float) jsonObject.getDouble(propertyName);
        }
        return null;
    }

    /**
     * Same contract as getFloat; a key present with JSON null throws rather than returning null.
     */
    public static Long getLong(JSONObject jsonObject, String propertyName) throws JSONException {
        if (jsonObject != null && jsonObject.has(propertyName)) {
            return jsonObject.getLong(propertyName);
        }
        return null;
    }
    /**
     * Returns -1 instead of null for an absent or null key, so a stored value of -1 cannot be told
     * apart from a missing one. The object must be non-null.
     */
    public static int getInt(JSONObject jsonObject, String propertyName) throws JSONException {
        if (jsonObject.has(propertyName) && !jsonObject.isNull(propertyName)) {
            return jsonObject.getInt(propertyName);
        }
        return -1;
    }
    /**
     * Null for a null object, an absent key or JSON null, so callers can treat all three the same.
     */
    public static String getString(JSONObject jsonObject, String propertyName) throws JSONException {
        if (jsonObject != null && jsonObject.has(propertyName) && !jsonObject.isNull(propertyName)) {
            return jsonObject.getString(propertyName);
        }
        return null;
    }

    /**
     * Returns a boxed Boolean so "not present" can be reported as null, distinct from false.
     */
    public static Boolean getBoolean(JSONObject jsonObject, String propertyName) throws JSONException {
        if (jsonObject != null && jsonObject.has(propertyName) && !jsonObject.isNull(propertyName)) {
            return jsonObject.getBoolean(propertyName);
        }
        return null;
    }


    /**
     * Null for absent or JSON-null keys, but a present value that is not an object throws
     * JSONException. RemoteOptInConfigManager.init relies on the null result to detect each
     * missing level.
     */
    public static JSONObject getJSONObject(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key)) {
            return jsonObject.getJSONObject(key);
        }
        return null;
    }

    /**
     * Same contract as getJSONObject for arrays.
     */
    public static JSONArray getJSONArray(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key)) {
            return jsonObject.getJSONArray(key);
        }
        return null;
    }

    /**
     * Never returns null: null input or a missing "Items" gives an empty list, and a failure
     * partway keeps the entries already added. An item whose Id or Name can't be read is added as
     * a null element, because readIdName returns null for it.
     */
    public static List<IdName> readIdNameList(JSONObject jsonObject){
        List<IdName> list = new ArrayList<>();
        if(jsonObject == null)
            return list;
        try {
            JSONArray items = jsonObject.getJSONArray("Items");

            for(int i=0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                IdName idName =readIdName(item);
                list.add(idName);
            }

        } catch (JSONException e) {
            LogUtils.LOGE(TAG,"Failed to parse IdName list: "+ e.getMessage());
        }

        return list;
    }
    /**
     * Unlike the JSONObject overload, null input returns null and a non-object element discards
     * the list and returns null. Items readIdName cannot read still become null elements.
     */
    public static List<IdName> readIdNameList(JSONArray jsonArray){
        if(jsonArray == null)
            return null;
        List<IdName> list = null;
        try {
            list = new ArrayList<>();

            for(int i=0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                IdName idName =readIdName(item);
                list.add(idName);
            }

        } catch (JSONException e) {
            LogUtils.LOGE(TAG,"Failed to parse IdName list: "+ e.getMessage());
            return null;
        }

        return list;
    }
    /**
     * images stays null when the "Images" key is absent, and is also null when any of its images
     * fails to parse. A non-object element or a non-array "Images" makes the whole result null.
     */
    public static List<BroadcastNetwork> readBroadcastNetworkList(JSONArray jsonArray){
        if(jsonArray == null)
            return null;
        List<BroadcastNetwork> list = null;
        try {
            list = new ArrayList<>();

            for(int i=0; i < jsonArray.length(); i++) {
                JSONObject broadcastNetwork = jsonArray.getJSONObject(i);

                IdName idName =readIdName(broadcastNetwork);
                List<Image> images = null;
                if(broadcastNetwork.has("Images")) {
                    images = readImageList(broadcastNetwork.getJSONArray("Images"));
                }
                list.add(new BroadcastNetwork(idName,images));
            }

        } catch (JSONException e) {
            LogUtils.LOGE(TAG,"Failed to parse broadcast network list: "+ e.getMessage());
            return null;
        }

        return list;
    }
    /**
     * All or nothing: one image that fails construction makes the result null.
     */
    public static List<Image> readImageList(JSONArray items){
        if(items == null)
            return null;
        List<Image> list = null;
        try {
            list = new ArrayList<>();

            for (int i = 0; i < items.length(); i++) {
                JSONObject image = items.getJSONObject(i);
                list.add(new Image(image));
            }

        } catch (JSONException | ImageNotParsableException e) {
            LogUtils.LOGE(TAG,"Failed to parse image list: "+ e.getMessage());
            return null;
        }

        return list;
    }


    /**
     * Absent keys give an IdName with null fields; only null input or a field of the wrong type
     * returns null.
     */
    public static IdName readIdName(JSONObject jsonObject){
        if(jsonObject == null)
            return null;

        try {
            IdName idName = new IdName();
              idName.setId(getLong(jsonObject,"Id"));
              idName.setName(getString(jsonObject,"Name"));

               return idName;

        } catch (JSONException e) {
            LogUtils.LOGE(TAG,"Failed to read IdName: "+ e.getMessage());
        }

        return null;
    }


}
