/*
 * Records user actions such as channel and document clicks, likes, sharing and font changes as
 * BaseLogEvent JSON. Each record is appended to the local report log through ReportLogger rather
 * than uploaded here. Each public method writes its subType straight into eventJson and adds its
 * context entries, most of them also the previous and current page ids from the application
 * singleton. It then calls upload. If either analytics service is enabled, it also mirrors a
 * shorter event with a few string parameters through Analytics.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.wellatro.financing.HipuApplication;

import java.util.HashMap;
import java.util.Map;

public class UserActionEvent extends BaseLogEvent {
	
	private static final String TAG = UserActionEvent.class.getName();
	
	@Override
	protected void fillExtras() {
		
	}
	
	/**
	 * Copies subType back from eventJson into the field, because the first toJson call rewrites
	 * eventJson's "subType" from the field. Without this copy, the value the caller put would be
	 * replaced. toJson then builds the record once, and its text is written to ReportLogger.
	 */
	private void upload() {
		subType = eventJson.optString("subType");
		ReportLogger.writeLog(toJson().toString());
	}
	
	public void signOff(Context context) {
		// src_pvid and dst_pvid are the application's previousPage and currentPage fields as they
		// stand when this method is called.
		JsonUtils.put(eventJson, "subType", "signOff");
		JsonUtils.put(contextJson, "src_pvid", HipuApplication.getInstance().previousPage);
		JsonUtils.put(contextJson, "dst_pvid", HipuApplication.getInstance().currentPage);
		upload();
		
		// The Analytics methods check each service flag again, so this outer test only skips the
		// call when both are off.
		if (Analytics.enableFlurry || Analytics.enableTracker) {
			Analytics.logEvent(context, "signOff");
		}
	}
	
    public void changeFontSize(Context context, int size){
        JsonUtils.put(eventJson, "subType", "fontSize");
        JsonUtils.putPrimitive(contextJson, "fontSize", size);
        upload();
        
        if (Analytics.enableFlurry || Analytics.enableTracker) {
            HashMap<String, String> map = new HashMap<String,String>();
            // Sizes 0 to 3 map to small, middle, large and xlarge. Any other value, such as 5 or
            // -1, is reported as "normal", while the local log keeps the raw number.
            String fontSize = "normal";
            switch(size){
            case 0://小号字体
                fontSize = "small";
                break;
            case 1://中号字体
                fontSize = "middle";
                break;
            case 2://大号字体
                fontSize = "large";
                break;
            case 3://超大号字体
                fontSize = "xlarge";
                break;
            }
            map.put("size", fontSize);
            Analytics.logEventWithMap(context, "fontSize", map);
        }
    }
	
	public void closeApp(Context context, long duration, String actionSrc) {
		JsonUtils.put(eventJson, "subType", "closeApp");
		// The duration and actionSrc go only to the local log; the Analytics event carries just
		// its name.
		JsonUtils.putPrimitive(contextJson, "duriation", duration);
		JsonUtils.put(contextJson, "actionSrc", actionSrc);
		upload();
		
		if (Analytics.enableFlurry || Analytics.enableTracker) {
			Analytics.logEvent(context, "closeApp");
		}
	}
	
	public void searchChannel(Context context, String word, String actionSrc) {
		JsonUtils.put(eventJson, "subType", "searchChannel");
		JsonUtils.put(contextJson, "word", word);
		JsonUtils.put(contextJson, "actionSrc", actionSrc);
		JsonUtils.put(contextJson, "src_pvid", HipuApplication.getInstance().previousPage);
		JsonUtils.put(contextJson, "dst_pvid", HipuApplication.getInstance().currentPage);
		upload();
		
		if (Analytics.enableFlurry || Analytics.enableTracker) {
			HashMap<String, String> map = new HashMap<String,String>();
			// Only the search word is mirrored, under the key "keyword".
			map.put("keyword", word);
			Analytics.logEventWithMap(context, "searchChannel", map);
		}
	}
	
	public void logCustomEvent(Context context, String eventName, String actionSrc, ContentValues data) {
		JsonUtils.put(eventJson, "subType", eventName);
		// A null actionSrc is left out of the log context, but the Analytics map below still gets
		// "from" with a null value.
		if (actionSrc != null) {
			JsonUtils.put(contextJson, "actionSrc", actionSrc);
		}
		
		if (data != null) {
			// Each ContentValues value is turned into text with String.valueOf, so a null value
			// becomes "null" and the number 7 becomes "7".
			for (Map.Entry<String, Object> entry : data.valueSet()) {
				JsonUtils.put(contextJson, entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		
		JsonUtils.put(contextJson, "src_pvid", HipuApplication.getInstance().previousPage);
		JsonUtils.put(contextJson, "dst_pvid", HipuApplication.getInstance().currentPage);
		upload();
	    
	        if (Analytics.enableFlurry || Analytics.enableTracker) {
	            HashMap<String, String> map = new HashMap<String, String>();
	            // The data entries are added after "from", so a data key named "from" replaces the
	            // action source in the mirrored map.
	            map.put("from", actionSrc);
	            if (data != null) {
	                for (Map.Entry<String, Object> entry : data.valueSet()) {
	                    map.put(entry.getKey(), String.valueOf(entry.getValue()));
	                }
	            }
	            Analytics.logEventWithMap(context, eventName, map);
	        }
    }
    
	public void readComment(Context context, String docid, String channelid, String word) {
		// The document, channel and word go to the log; the Analytics event carries only its name.
		JsonUtils.put(eventJson, "subType", "readComment");
		JsonUtils.put(contextJson, "channelid", channelid);
		JsonUtils.put(contextJson, "docid", docid);
		JsonUtils.put(contextJson, "word", word);
		JsonUtils.put(contextJson, "src_pvid", HipuApplication.getInstance().previousPage);
		JsonUtils.put(contextJson, "dst_pvid", HipuApplication.getInstance().currentPage);
		upload();
		
		if (Analytics.enableFlurry || Analytics.enableTracker) {
			Analytics.logEvent(context, "readComment");
		}
	}
	
	public void createChannel(Context context, String id, String word, String actionSrc, int errCode) {
		JsonUtils.put(eventJson, "subType", "createChannel");
		JsonUtils.put(contextJson, "actionSrc", actionSrc);
		JsonUtils.put(contextJson, "channelid", id);
		JsonUtils.put(contextJson, "word", word);
		// errCode is stored as a number through putPrimitive, not as text.
		JsonUtils.putPrimitive(contextJson, "errCode", errCode);
		JsonUtils.put(contextJson, "src_pvid", HipuApplication.getInstance().previousPage);
		JsonUtils.put(contextJson, "dst_pvid", HipuApplication.getInstance().currentPage);
		upload();
		
		if (Analytics.enableFlurry || Analytics.enableTracker) {
			Analytics.logEvent(context, "createChannel");
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param id dst channel's id
	 * @param srcid src channel's id
	 * @param actionSrc where is click from
	 */
	public void clickChannel(Context context, String id, String srcid, String position, String actionSrc) {
		// The Analytics event uses the same name as the subType and carries only actionSrc.
		JsonUtils.put(eventJson, "subType", "clickChannel");
		
		JsonUtils.put(contextJson, "channelid", id);
		JsonUtils.put(contextJson, "srcChannelid", srcid);
		JsonUtils.put(contextJson, "actionSrc", actionSrc);
		JsonUtils.put(contextJson, "position", position);
		
		JsonUtils.put(contextJson, "src_pvid", HipuApplication.getInstance().previousPage);
		JsonUtils.put(contextJson, "dst_pvid", HipuApplication.getInstance().currentPage);
		upload();
		
		if (Analytics.enableFlurry || Analytics.enableTracker) {
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("actionSrc", actionSrc);
			Analytics.logEventWithMap(context, "clickChannel", map);
		}
	}
	
	public void swipeNews(Context context, String docid, String srcChannelid, String word, String actionSrc, String[] docidList) {
	    JsonUtils.put(eventJson, "subType", "swipeNews");
        JsonUtils.put(contextJson, "docid", docid);
        JsonUtils.put(contextJson, "srcChannelid", srcChannelid);
        JsonUtils.put(contextJson, "word", word);
        JsonUtils.put(contextJson, "actionSrc", actionSrc);
        // docidList is optional; when it is null, the key is left out of the context.
        if (docidList != null) {
            JsonUtils.put(contextJson, "docidList", docidList);
        }
        JsonUtils.put(contextJson, "src_pvid", HipuApplication.getInstance().previousPage);
        JsonUtils.put(contextJson, "dst_pvid", HipuApplication.getInstance().currentPage);
        upload();
        
        if (Analytics.enableFlurry || Analytics.enableTracker) {
            Analytics.logEvent(context, "swipeNews");
        }
	}
	
	public void clickDoc(Context context, String docid, String srcChannelid, String word, String actionSrc, String[] docidList, String[] channelidList, String position) {
		JsonUtils.put(eventJson, "subType", "clickDoc");
		
		JsonUtils.put(contextJson, "docid", docid);
		JsonUtils.put(contextJson, "srcChannelid", srcChannelid);
		JsonUtils.put(contextJson, "word", word);
		JsonUtils.put(contextJson, "actionSrc", actionSrc);
		if (docidList != null) {
		    JsonUtils.put(contextJson, "docidList", docidList);
	    }
		JsonUtils.put(contextJson, "src_pvid", HipuApplication.getInstance().previousPage);
        JsonUtils.put(contextJson, "dst_pvid", HipuApplication.getInstance().currentPage);
        // channelidList is optional too and is added only when it is not null.
        if (channelidList != null) {
            JsonUtils.put(contextJson, "channelidList", channelidList);
        }
        
        JsonUtils.put(contextJson, "position", position);
		upload();
		
        if (Analytics.enableFlurry || Analytics.enableTracker) {
            // Sent as a one-entry map, with actionSrc under the key "type".
            Analytics.logEventWithParam(context, "clickDoc", "type", actionSrc);
        }

	}
	
	public void unbind3rdParty(Context context, boolean result, String platform) {
		JsonUtils.put(eventJson, "subType", "unbind3rdParty");
		
		JsonUtils.putPrimitive(contextJson, "result", result);
		JsonUtils.put(contextJson, "thirdPartyName", platform);
		upload();
		
		if (Analytics.enableFlurry || Analytics.enableTracker) {
			HashMap<String, String> map = new HashMap<String,String>();
			// result becomes "succ" or "fail", and the platform name goes under "3rdParty".
			map.put("result", result ? "succ" : "fail");
			map.put("3rdParty", platform);
			Analytics.logEventWithMap(context, "unbind3rdParty", map);
		}
	}
	
	public void bookMultiChannel(Context context, String[] channelList, String[] allScopes, String actionSrc) {
		// The length is read first, so channelList must not be null; three channels give a count
		// of "3".
		int length = channelList.length;
		
		JsonUtils.put(eventJson, "subType", "bookMultiChannel");
		JsonUtils.put(contextJson, "channelidList", channelList);
		JsonUtils.put(contextJson, "allScope", allScopes);
		JsonUtils.put(contextJson, "actionSrc", actionSrc);
		
		upload();
		
		// Mirrored only when Flurry is on; logEventWithMap then also feeds the tracker if it is
		// enabled.
		if (Analytics.enableFlurry) {
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("count", String.valueOf(length));
			map.put("actionSrc", actionSrc);
			Analytics.logEventWithMap(context, "bookMultiChannel", map);
		}
	}
	
	public void newSession() {
		// duration is written to eventJson itself rather than to the context; there are no page
		// ids and no Analytics mirror.
		JsonUtils.put(eventJson, "subType", "new_session");
		JsonUtils.putPrimitive(eventJson, "duration", 1200000);
		upload();
	}
	
	public void logAction(Context context, String newsub, String actionSrc) {
		// The caller's newsub becomes both the log subType and the Analytics event name.
		JsonUtils.put(eventJson, "subType", newsub);
		
		if (actionSrc != null) {
			JsonUtils.put(contextJson, "actionSrc", actionSrc);
		}
		
		JsonUtils.put(contextJson, "src_pvid", HipuApplication.getInstance().previousPage);
        JsonUtils.put(contextJson, "dst_pvid", HipuApplication.getInstance().currentPage);
		
		upload();
		if (Analytics.enableFlurry || Analytics.enableTracker) {
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("from", actionSrc);
			Analytics.logEventWithMap(context, newsub, map);
		}	
	}
	
	public void deleteNews(Context context, String docid, String channelid, String actionSrc) {
		JsonUtils.put(eventJson, "subType", "deleteNews");
		
		JsonUtils.put(contextJson, "docid", docid);
		JsonUtils.put(contextJson, "channelid", channelid);
		JsonUtils.put(contextJson, "actionSrc", actionSrc);
		upload();
		
		if (Analytics.enableFlurry || Analytics.enableTracker) {
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("from", actionSrc);
			Analytics.logEventWithMap(context, "deleteNews", map);
		}
	}
	
	public void clickWord(Context context, String title, String docid, String channelid, String actionSrc) {
		// Logged as "clickWord" but mirrored under the Analytics name "clickKeyword".
		JsonUtils.put(eventJson, "subType", "clickWord");
		
		JsonUtils.put(contextJson, "word", title);
		JsonUtils.put(contextJson, "docid", docid);
		JsonUtils.put(contextJson, "srcChannelid", channelid);
		JsonUtils.put(contextJson, "actionSrc", actionSrc);
		JsonUtils.put(contextJson, "src_pvid", HipuApplication.getInstance().previousPage);
	     JsonUtils.put(contextJson, "dst_pvid", HipuApplication.getInstance().currentPage);
		upload();
		
		if (Analytics.enableFlurry || Analytics.enableTracker) {
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("from", actionSrc);
			Analytics.logEventWithMap(context, "clickKeyword", map);
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param id dst channel's id
	 * @param srcid src channel's id
	 * @param actionSrc where is click from
	 */
	public void clickRelateChannel(Context context, String id, String srcid, String position, String actionSrc, String[] list) {
		// Logged with the same subType as clickChannel; it is told apart by the channelidList
		// entry and by the Analytics event name "clickRelateChannel".
		JsonUtils.put(eventJson, "subType", "clickChannel");
		
		JsonUtils.put(contextJson, "channelid", id);
		JsonUtils.put(contextJson, "srcChannelid", srcid);
		JsonUtils.put(contextJson, "actionSrc", actionSrc);
		JsonUtils.put(contextJson, "position", position);
		
		JsonUtils.put(contextJson, "src_pvid", HipuApplication.getInstance().previousPage);
        JsonUtils.put(contextJson, "dst_pvid", HipuApplication.getInstance().currentPage);
        
        JsonUtils.put(contextJson, "channelidList", list);
        upload();
		
		if (Analytics.enableFlurry || Analytics.enableTracker) {
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("actionSrc", actionSrc);
			Analytics.logEventWithMap(context, "clickRelateChannel", map);
		}
	}
	
	public void likeNews(Context context, String docid, String channelid, String actionSrc) {
		JsonUtils.put(eventJson, "subType", "likeNews");
		JsonUtils.put(contextJson, "docid", docid);
		JsonUtils.put(contextJson, "channelid", channelid);
		JsonUtils.put(contextJson, "actionSrc", actionSrc);
		
		upload();
		
		if (Analytics.enableFlurry || Analytics.enableTracker) {
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("from", actionSrc);
			// Like and dislike share the Analytics event "likeNews" and differ only in "like",
			// "true" or "false"; the local log gives them separate subTypes.
			map.put("like", "true");
			Analytics.logEventWithMap(context, "likeNews", map);
		}
	}
	
	public void clickSource(Context context, String source, String docid, String channelid, String actionSrc) {
		JsonUtils.put(eventJson, "subType", "clickSource");
		
		JsonUtils.put(contextJson, "source", source);
		JsonUtils.put(contextJson, "docid", docid);
		JsonUtils.put(contextJson, "srcChannelid", channelid);
		JsonUtils.put(contextJson, "actionSrc", actionSrc);
		JsonUtils.put(contextJson, "src_pvid", HipuApplication.getInstance().previousPage);
        JsonUtils.put(contextJson, "dst_pvid", HipuApplication.getInstance().currentPage);
		upload();
		
		// Only the Flurry switch gates this mirror, so with Flurry off the tracker gets nothing.
		if (Analytics.enableFlurry) {
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("from", actionSrc);
			map.put("source", source);
			Analytics.logEventWithMap(context, "clickSource", map);
		}
	}

	public void dislikeNews(Context context, String docid, String channelid, String actionSrc) {
		JsonUtils.put(eventJson, "subType", "disLikeNews");
		
		JsonUtils.put(contextJson, "docid", docid);
		JsonUtils.put(contextJson, "channelid", channelid);
		JsonUtils.put(contextJson, "actionSrc", actionSrc);
		upload();
		
		if (Analytics.enableFlurry || Analytics.enableTracker) {
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("from", actionSrc);
			// Same Analytics event as likeNews, marked with like = "false".
			map.put("like", "false");
			Analytics.logEventWithMap(context, "likeNews", map);
		}
	}
	
	public void share(Context context, String docid, String channelid, String word, String destination) {
		JsonUtils.put(eventJson, "subType", "share");
		
		JsonUtils.put(contextJson, "channelid", channelid);
		JsonUtils.put(contextJson, "docid", docid);
		JsonUtils.put(contextJson, "word", word);
		JsonUtils.put(contextJson, "destination", destination);
		
		upload();
		
		if (Analytics.enableFlurry || Analytics.enableTracker) {
			HashMap<String, String> map = new HashMap<String,String>();
			// destination is the only parameter mirrored.
			map.put("destination", destination);
			Analytics.logEventWithMap(context, "share", map);
		}
	}
	
	public void readPushContent(Context context, String rid, String rtype, String actionSrc) {
		JsonUtils.put(eventJson, "subType", "readPushContent");
		
		// actionSrc, rtype and rid are logged only when rtype is not null. The Analytics event is
		// named "readPushNews", not after the subType.
		if (rtype != null) {
			JsonUtils.put(contextJson, "actionSrc", actionSrc);
			JsonUtils.put(contextJson, "rtype", rtype);
			JsonUtils.put(contextJson, "rid", rid);
		}
		
		upload();
		
		if (Analytics.enableFlurry || Analytics.enableTracker) {
			Analytics.logEvent(context, "readPushNews");
		}
	}
	
	public void queryDocContent(Context context, String city, String operator, String latency, String network) {
		// These network details go only to the local log; no Analytics event is sent.
		JsonUtils.put(eventJson, "subType", "queryDocContent");
		
		if (type != null) {
			JsonUtils.put(contextJson, "city", city);
			JsonUtils.put(contextJson, "operator", operator);
			JsonUtils.put(contextJson, "latency", latency);
			JsonUtils.put(contextJson, "network", network);
		}
		
		upload();
	}
}
