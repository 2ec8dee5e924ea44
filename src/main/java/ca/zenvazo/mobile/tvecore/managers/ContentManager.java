/*
 * Process-wide in-memory cache of content, media, channel affiliates and networks, reached through
 * a lazily created singleton. Loaders push data in through the add methods, and screens read it
 * back by id, channel name, channel code, broadcast network id or tab collection. Most stores are
 * concurrent maps, while the network list is a plain list guarded by synchronizing on the list
 * itself. Network lookups by tab collection, broadcast id or affiliate name that miss fall back to
 * an aggregate network, or to the first network added. reset clears every store so the cache can
 * be refilled from scratch.
 */
package ca.zenvazo.mobile.tvecore.managers;

import android.util.Pair;

import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.IdName;
import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.data.ParentCollectionForNetwork;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentManager {
    protected static final String TAG = LogUtils.makeLogTag(ContentManager.class);

    /**
     * First added wins here and in AllMedia: both are filled with putIfAbsent, so a later object
     * with the same id never replaces the cached one.
     */
    private final ConcurrentHashMap<Long, Content> AllContent = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, Media> AllMedia = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, Boolean> KnownInvalidWatchedItems = new ConcurrentHashMap<>();
    /**
     * For each media id, a list of pairs of an IdName and a list of Long ids; a given IdName id
     * appears at most once per media.
     */
    private final ConcurrentHashMap<Long, List<Pair<IdName, ? extends List<Long>>>> ContentCollectionsUnderMedia = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, ChannelAffiliate> AllChannelAffiliates = new ConcurrentHashMap<>();
    /**
     * One channel name can map to several affiliates, kept in arrival order, while the by-code map
     * keeps only the first affiliate seen for each code.
     */
    private final ConcurrentHashMap<String, List<ChannelAffiliate>> AllChannelAffiliatesByChannelName = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, ChannelAffiliate> AllChannelAffiliatesByChannelCode = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Network> AllNetworksByChannelAffiliate = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, Network> AllNetworksByBroadcastNetwork = new ConcurrentHashMap<>();
    /**
     * A plain list rather than a concurrent map: addNetwork and the lookups that walk it
     * synchronize on the list itself, and its insertion order is what getAggregateNetwork falls
     * back on.
     */
    private final ArrayList<Network> AllNetworksList = new ArrayList<>();
    /**
     * Used as a set: only the keys matter, and every value stored is true.
     */
    private final ConcurrentHashMap<String, Boolean> AllSeenResourceAccessCodes = new ConcurrentHashMap<>();
    /**
     * Keyed by the Network object itself, so lookups depend on Network's equals and hashCode.
     */
    private final ConcurrentHashMap<Network, ParentCollectionForNetwork> AllNetworkParentCollections = new ConcurrentHashMap<>();


    public static ContentManager getInstance() {
        return LazyLoader.INSTANCE;
    }

    /**
     * Empties all twelve stores while the singleton itself stays, so callers keep the same
     * instance and see an empty cache.
     */
    public void reset() {
        AllContent.clear();
        AllMedia.clear();
        ContentCollectionsUnderMedia.clear();
        AllChannelAffiliates.clear();
        AllChannelAffiliatesByChannelName.clear();
        AllChannelAffiliatesByChannelCode.clear();
        AllNetworksByChannelAffiliate.clear();
        AllNetworksByBroadcastNetwork.clear();
        AllNetworksList.clear();
        AllSeenResourceAccessCodes.clear();
        KnownInvalidWatchedItems.clear();
        AllNetworkParentCollections.clear();
    }

    public ParentCollectionForNetwork getParentCollectionForNetwork(Network network) {
        // A null network returns null directly, because ConcurrentHashMap.get throws on a null
        // key.
        if (network != null) {
            return AllNetworkParentCollections.get(network);
        }
        return null;
    }

    public void addParentCollectionForNetwork(Network network, ParentCollectionForNetwork parentCollection) {
        AllNetworkParentCollections.put(network, parentCollection);
    }

    public void addNetwork(Network network) {
        synchronized (AllNetworksList) {
            // Null networks and ones already in the list are ignored; the membership test uses
            // Network.equals.
            boolean networkIsNew = (network != null && !AllNetworksList.contains(network));

            if (networkIsNew) {
                AllNetworksList.add(network);
            }

            // The index maps are only touched for a network that was just added, so re-adding a
            // known network cannot change what an affiliate name or broadcast id resolves to.
            if (networkIsNew) {
                //if there are no networks with the in the map with this channel affiliate or there is one that is aggregate then update this network
                if (!AllNetworksByChannelAffiliate.containsKey(network.getChannelAffiliateName()) || AllNetworksByChannelAffiliate.get(network.getChannelAffiliateName()).isAggregate()) {
                    AllNetworksByChannelAffiliate.put(network.getChannelAffiliateName(), network);
                }

                // The same replacement rule applies to each broadcast id. For example, if
                // aggregate network A listing id 5 is stored first, a later network B with id 5
                // replaces it. A third network C with id 5 does not replace B unless B is
                // aggregate.
                for (Long broadcastNetworkID : network.getBroadcastNetworkIDs()) {
                    if (!AllNetworksByBroadcastNetwork.containsKey(broadcastNetworkID) || AllNetworksByBroadcastNetwork.get(broadcastNetworkID).isAggregate()) {
                        AllNetworksByBroadcastNetwork.put(broadcastNetworkID, network);
                    }
                }
            }
        }
    }

    /**
     * A null list is ignored; each element goes through addNetwork, so null and duplicate entries
     * inside it are skipped.
     */
    public void addNetworks(List<Network> networks) {
        if (networks != null) {
            for (Network network : networks) {
                addNetwork(network);
            }
        }
    }

    public List<Network> getNetworks() {
        // Returns a shallow copy, so callers can iterate or modify it without changing the cached
        // list.
        return (ArrayList<Network>) AllNetworksList.clone();
    }

    public Network getNetworkByTabCollectionId(Long collectionTabId) {
        synchronized (AllNetworksList) {
            for (Network n : AllNetworksList) {
                if (n.getTabCollection() == collectionTabId) {
                    return n;
                }
            }
        }
        // When no network's tab collection matches, the aggregate network is returned instead of
        // null.
        return getAggregateNetwork();
    }

    public Network getNetworkByBroadcastNetworkID(long broadcastNetworkID) {
        // Unknown ids fall back to the aggregate network, so the result is null only when no
        // networks are cached.
        return AllNetworksByBroadcastNetwork.containsKey(broadcastNetworkID) ? AllNetworksByBroadcastNetwork.get(broadcastNetworkID) : getAggregateNetwork();
    }

    public Network getNetworkByChannelAffiliateChannelName(String channelAffiliateName) {
        // The null check comes first because ConcurrentHashMap.containsKey throws on a null key;
        // null and unknown names both fall back to the aggregate network.
        return channelAffiliateName != null && AllNetworksByChannelAffiliate.containsKey(channelAffiliateName) ? AllNetworksByChannelAffiliate.get(channelAffiliateName) : getAggregateNetwork();
    }

    /**
     * Returns the first aggregate network in list order; with none, the first network added is
     * used, and an empty cache gives null. The walk runs over a copy taken while the lock is held.
     */
    public Network getAggregateNetwork() {
        synchronized (AllNetworksList) {
            for (Network n : getNetworks()) {
                if (n.isAggregate()) {
                    return n;
                }
            }
            return AllNetworksList.size() > 0 ? AllNetworksList.get(0) : null;
        }
    }

    public Network getNetworkByChannelCode(String channelCode) {
        // Chains two lookups, from code to affiliate and then from the affiliate's channel name to
        // a network; a code with no affiliate passes null, which yields the aggregate network.
        ChannelAffiliate channelAffiliate = getChannelAffiliateFromChannelCode(channelCode);
        return getNetworkByChannelAffiliateChannelName(channelAffiliate != null ? channelAffiliate.getChannelName() : null);
    }


    /**
     * All resourceAccessCodes (duplicates are stripped out)
     *
     * @return All code that have at one time been seen for any network in this app
     */
    public String[] getAllKnownResourceAccessCodes() {
        // Array form of the list method, with the same order and duplicate removal.
        List<String> codes = getAllKnownResourceAccessCodesAsList();
        return codes.toArray(new String[codes.size()]);
    }

    /**
     * All resourceAccessCodes (duplicates are stripped out)
     *
     * @return All code that have at one time been seen for any network in this app
     */
    public List<String> getAllKnownResourceAccessCodesAsList() {
        synchronized (AllNetworksList) {
            // Network codes come first in list order, then seen media codes not already present.
            // For example, networks with codes a, b, a and seen codes b and c give [a, b, c].
            List<String> resourceAccessCodes = new ArrayList<>(AllNetworksList.size());
            for (Network network : AllNetworksList) {
                if (!resourceAccessCodes.contains(network.getResourceAccessCode()))
                    resourceAccessCodes.add(network.getResourceAccessCode());
            }

            for (String code : getSeenResourceAccessCodes()) {
                if (!resourceAccessCodes.contains(code))
                    resourceAccessCodes.add(code);
            }
            return resourceAccessCodes;
        }
    }

    /**
     * @return codes that have been seen for content's media
     */
    public List<String> getSeenResourceAccessCodes() {
        // Snapshot of the keys, in no particular order since the backing map is a
        // ConcurrentHashMap.
        return new ArrayList<>(AllSeenResourceAccessCodes.keySet());
    }

    /**
     * records seen access codes as content is being added
     *
     * @param code code that media points to
     */
    public void logSeenResourceAccessCode(String code) {
        // Null and empty codes are dropped, and a repeated code leaves the map unchanged.
        if (code != null && !code.isEmpty()) {
            AllSeenResourceAccessCodes.putIfAbsent(code, true);
        }
    }

    public void addMedia(Media media) {
        if (media != null) {
            AllMedia.putIfAbsent(media.getId(), media);
        }
    }

    /**
     * A null list is ignored; null entries are skipped by the single-item overload.
     */
    public void addMedia(List<Media> media) {
        if (media != null) {
            for (Media _media : media) {
                addMedia(_media);
            }
        }
    }

    public void addContent(Content content) {
        if (content != null) {
            AllContent.putIfAbsent(content.getId(), content);
        }
    }

    /**
     * Same list handling as the media overload: a null list is ignored and null entries are
     * skipped.
     */
    public void addContent(List<Content> content) {
        if (content != null) {
            for (Content _content : content) {
                addContent(_content);
            }
        }
    }


    public void addContentCollectionUnderMedia(long mediaID, Pair<IdName, ? extends List<Long>> contentCollection) {

        if (contentCollection == null) {
            return;
        }

        // On first use for a media id the list is created and stored, then filled in place, so
        // later reads of the map see pairs added afterwards.
        List<Pair<IdName, ? extends List<Long>>> contentCollectionsUnderMedia = ContentCollectionsUnderMedia.get(mediaID);

        if (contentCollectionsUnderMedia == null) {
            contentCollectionsUnderMedia = new ArrayList<>();
            ContentCollectionsUnderMedia.put(mediaID, (List<Pair<IdName, ? extends List<Long>>>) contentCollectionsUnderMedia);
        }

        for (Pair<IdName, ? extends List<Long>> cc : contentCollectionsUnderMedia) {
            // Duplicates are judged by the IdName id alone, compared as long values. For example,
            // a second pair with id 7 under the same media is dropped even if its content list
            // differs.
            if (cc.first.getId().longValue() == contentCollection.first.getId().longValue()) {
                return; //already there
            }
        }
        contentCollectionsUnderMedia.add(contentCollection);
    }


    public List<Pair<IdName, ? extends List<Long>>> getContentCollectionUnderMedia(long mediaID) {
        // Returns the stored list itself, which later adds keep growing, or null when nothing was
        // added for the media id.
        return ContentCollectionsUnderMedia.get(mediaID);
    }


    public Pair<IdName, ? extends List<Long>> getContentCollectionUnderMedia(long mediaId, long contentCollectionId) {
        if (ContentCollectionsUnderMedia.containsKey(mediaId)) {
            for (Pair<IdName, ? extends List<Long>> ccp : ContentCollectionsUnderMedia.get(mediaId)) {
                // The boxed id is unboxed for comparison with the primitive; an unknown media id
                // or no matching collection returns null.
                if (ccp.first.getId() == contentCollectionId) {
                    return ccp;
                }
            }
        }
        return null;
    }

    public void addChannelAffiliate(ChannelAffiliate channelAffiliate) {
        // An affiliate whose id is already cached is ignored entirely, so it is never added to the
        // name or code indexes a second time.
        if (channelAffiliate != null && !AllChannelAffiliates.containsKey(channelAffiliate.getId())) {
            AllChannelAffiliates.putIfAbsent(channelAffiliate.getId(), channelAffiliate);
            // Creates the list for a channel name the first time that name is seen; affiliates
            // sharing a name are appended in arrival order.
            if (!AllChannelAffiliatesByChannelName.containsKey(channelAffiliate.getChannelName())) {
                AllChannelAffiliatesByChannelName.put(channelAffiliate.getChannelName(), new ArrayList<ChannelAffiliate>());
            }
            AllChannelAffiliatesByChannelName.get(channelAffiliate.getChannelName()).add(channelAffiliate);
            AllChannelAffiliatesByChannelCode.putIfAbsent(channelAffiliate.getChannelCode(), channelAffiliate);
        }
    }

    public void addChannelAffiliate(List<ChannelAffiliate> channelAffiliates) {
        // Each element goes through the single-item add, which skips null entries and
        // already-known ids.
        for (ChannelAffiliate channelAffiliate : channelAffiliates) {
            addChannelAffiliate(channelAffiliate);
        }
    }

    public ChannelAffiliate getChannelAffiliateFromContentId(Long id) {
        // A linear scan over all affiliates that returns the first one whose content id equals the
        // given id. The map's iteration order is unspecified, so when several affiliates match,
        // any one of them may be returned.
        for (Map.Entry<Long, ChannelAffiliate> entry : AllChannelAffiliates.entrySet())
            if (entry.getValue().getContentId().equals(id))
                return entry.getValue();
        return null;
    }

    public ChannelAffiliate getChannelAffiliateFromChannelCode(String channelCode) {
        if (AllChannelAffiliatesByChannelCode.containsKey(channelCode)) {
            return AllChannelAffiliatesByChannelCode.get(channelCode);
        }
        return null;
    }

    public List<ChannelAffiliate> getChannelAffiliatesByChannelName(String channelName) {
        // Returns the stored list itself, which addChannelAffiliate keeps appending to, or null
        // for an unknown name.
        return AllChannelAffiliatesByChannelName.containsKey(channelName) ? AllChannelAffiliatesByChannelName.get(channelName) : null;
    }

    public ChannelAffiliate getFirstChannelAffiliatesByChannelName(String channelName) {
        List<ChannelAffiliate> channelAffiliates = getChannelAffiliatesByChannelName(channelName);
        // Null for an unknown name or an empty list; otherwise the earliest-added affiliate with
        // that channel name.
        return channelAffiliates != null && channelAffiliates.size() != 0 ? channelAffiliates.get(0) : null;
    }

    public Content getContent(Long id) {
        return AllContent.get(id);
    }

    /**
     * The primitive id is boxed to look up the Long-keyed map, and a miss returns null.
     */
    public Media getMedia(long id) {
        return AllMedia.get(id);
    }

    /**
     * The holder class is only initialized when getInstance first touches it, so the JVM builds
     * INSTANCE once, lazily, without explicit locking.
     */
    private static class LazyLoader {
        private static final ContentManager INSTANCE = new ContentManager();
    }

}
