package unnamed;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ChannelCache implements Serializable{

	private static final String logTag = ChannelCache.class.getName();

	/**
	 * Raw list of Channel. Every cast below assumes no other type is ever added.
	 */
	private LinkedList channels = new LinkedList(); //channel list items

	public int userId = -1;	//user id
	public String fontSize = "medium";	//default font size

	public LinkedList getChannels() {
		if (channels == null) {
			channels = new LinkedList();
		}
		return channels;
	}

	public int getChannelCount(){
		// Reads the field directly, so it throws if channels was deserialized as null and
		// getChannels has not run yet.
		return channels.size();
	}

	public void addChannel(Channel added) {
		for (int i = 0; i < channels.size(); ++i) {
			Channel ch = (Channel) channels.get(i);
			// The identity check lets two null ids match. Any earlier entry with the same id is
			// replaced, so ids stay unique.
			if(ch.id == added.id || (ch.id != null && ch.id.equals(added.id))){
				channels.remove(i);
				break;
			}
		}
		// A replaced channel moves to the end of the list instead of keeping its old position.
		channels.add(added);
	}

	public void removeChannel(String id) {
		for (Object obj : channels) {
			Channel ci = (Channel) obj;
			if (ci.id != null && ci.id.equals(id)) {
				// Removing during the for-each is tolerated only because the loop breaks straight
				// after.
				channels.remove(ci);
				deleteCacheFile(id);
				break;
			}
		}
	}

	private void deleteCacheFile(String id) {
		try {
			String path =FileUtils.getRootDir()+"/users/"+userId+"/"+id;
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Check whether the channelCache contains the channel which has id equals with parameter id. Returns true if yes.
	 * @param id
	 * @return
	 */
	public boolean hasChannel(String id)
	{
		for (Object obj : channels) {
			Channel ci = (Channel) obj;
			// A null id argument never matches, since the check requires ci.id to be non-null.
			if (ci.id != null && ci.id.equals(id))
				return true;
		}
		return false;
	}
	
	/**
	 * Check whether the channelCache contains the channel which has name equals with parameter tag. Returns true if yes.
	 * @param tag
	 * @return
	 */
	public boolean hasChannelTag(String tag)
	{
		for (Object obj : channels) {
			Channel ci = (Channel) obj;
			if (ci.name != null && ci.name.equals(tag))
				return true;
		}
		return false;
	}

	public void addChannels(List list){
		if(channels == null){
			channels = new LinkedList();
			// Copies the list as-is, with no duplicate filtering.
			channels.addAll(list);
		}else{
			for (Object obj: list){
				Channel ci = (Channel)obj;
				// Duplicates are detected with Channel's equality, not the id comparison used
				// by addChannel.
				if(!channels.contains(ci)){
					channels.add(ci);
				}
			}
		}
	}

	/** Find a Channel object which has the same channel id with param
	 *
	 * @param id channel id
	 * @return returns the Channel object which has the same channel id with param, or null if not found
	 */
	public Channel findChannel(String id) {
		for (Object obj : channels) {
			Channel ci = (Channel) obj;
			if (ci.id != null && ci.id.equals(id)) {
				return ci;
			}
		}
		return null;
	}

	/**
	 * Load cache channel data from disk.
	 * @param channelId
	 */
	public Channel loadChannel(String channelId) {
		String path =FileUtils.getRootDir()+"/users/"+userId+"/"+channelId;
		Channel channel =(Channel) ObjectStore.load(path);
		return channel;
	}

	/**
	 * Saves the channel data to disk when its flag is set.
	 * @param channel
	 */
	public void saveChannel(Channel channel) {
		// Saves only when visited is set, and clears the flag first so repeated calls write
		// nothing.
		if(channel.visited){
			channel.visited = false;
			String path =FileUtils.getRootDir()+"/users/"+userId;	//user directory
			File file = new File(path);
			if(!file.exists())
				file.mkdirs();
			if (channel.topWords != null) {
				for (Object obj : channel.topWords) {
					NewsItem nd = (NewsItem) obj;
					// Mutates the live documents: their view caches are dropped in memory as well
					// as on disk.
					nd.cache = null;	//not save view cache
				}
			}
			ObjectStore.save(channel, path+"/"+channel.id);
		}
	}

	public void restoreChannelData(Channel channel) {
		// Restores only when topWords is null or empty, so loaded data never overwrites fresh
		// data.
		if (channel.topWords == null || channel.topWords.size() < 1) {
			Channel cacheChannel = loadChannel(channel.id);
			
			if(cacheChannel != null){
				channel.selectedWords = cacheChannel.selectedWords;
				channel.topWords = cacheChannel.topWords;
				Logger.d(logTag, "restore channel data from cache file success");
			}
		}
	}
}
