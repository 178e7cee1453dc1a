/*
 * Keeps at most one ad view per ad-type key in a single shared instance, so a view loaded in one
 * place can be fetched later somewhere else. Adding under an existing key replaces the old view,
 * and adding null is ignored.
 */
package app.call.util

/**
 * 按广告类型缓存的广告视图
 */
class AdCache {
    private val adCacheViews: HashMap<String, AdView> = HashMap()

    fun addAdCacheView(adType: String, adView: AdView?) {
        Logger.d("CallAdCache", "addAdCacheView")
        // A null view leaves any existing entry for this key in place instead of clearing it.
        adView?.let {
            adCacheViews.remove(adType)
            adCacheViews.put(adType, it)
        }
    }

    fun getAdCacheView(adType: String): AdView? {
        return adCacheViews[adType]
    }

    fun removeAdCacheView(adType: String) {
        Logger.d("CallAdCache", "removeAdCacheView")
        adCacheViews.remove(adType)
    }

    companion object {
        private var instance: AdCache? = null

        @JvmStatic
        fun getInstance(): AdCache {
            // The outer check skips the lock once the cache exists. The inner check stops two
            // threads that both saw null from creating two caches.
            if (instance == null) {
                synchronized(AdCache::class.java) {
                    if (instance == null) {
                        instance = AdCache()
                    }
                }
            }
            return instance!!
        }
    }

}
