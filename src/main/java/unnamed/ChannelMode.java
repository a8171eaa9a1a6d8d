/*
 * Selects which body CreateChannelApi builds: existing channel ids, one word, or both.
 */
package unnamed;

enum ChannelMode {
	BY_CHANNEL, BY_WORD,BOTH
}
