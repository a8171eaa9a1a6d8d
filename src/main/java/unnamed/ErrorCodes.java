/*
 * Defines the numeric task error codes and a table of their messages, which
 * TaskException.getMessage reads when no explicit message was given. Codes 0 to 4 are fixed
 * literals, and the rest are numbered from 10 in declaration order.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ErrorCodes {

	/**
	 * Static fields initialize in textual order, so this counter is 10 when the first constant
	 * reads it. That gives CONSUME_THREAD_ERROR 10, RELIEVE_THREAD_ERROR 11 and so on up to
	 * NON_JSON_RESPONSE 28. Inserting or moving a constant renumbers every later one.
	 */
	private static int nextCode = 10;

	public static final int CONSUME_THREAD_ERROR = nextCode++;
	public static final int RELIEVE_THREAD_ERROR = nextCode++;
	public static final int CONCURRENT_REJECTED = nextCode++;
	public static final int REMOVE_QUEUE_ERROR = nextCode++;
	public static final int CHILD_SHOULD_BE_FINISHED = nextCode++;
	public static final int CHILD_LIST_MISSING = nextCode++;
	public static final int CHILD_NOT_IN_LIST = nextCode++;
	public static final int REMOVE_CHILD_LIST_ERROR = nextCode++;
	public static final int CHILD_ERROR = nextCode++;

	public static final int WORK_FLOW_ERROR = nextCode++;
	public static final int CREATE_CHILD_ERROR = nextCode++;
	/**
	 * SPARE_ERROR takes 21 but has no entry in messages, so getMessage returns null for that code
	 * unless an explicit message was set.
	 */
	public static final int SPARE_ERROR = nextCode++;

	public static final int API_NO_POST_WRITER = nextCode++;
	public static final int READ_RESPONSE_FAILED = nextCode++;
	public static final int JSON_PARSE_FAILED = nextCode++;
	public static final int URL_FORMAT_ERROR = nextCode++;
	public static final int GENERAL_JSON_ERROR = nextCode++;
	public static final int POST_LENGTH_MISSING = nextCode++;
	public static final int NON_JSON_RESPONSE = nextCode++;

	/**
	 * Keys are Integers boxed from the int codes, so a lookup with Integer.valueOf(code) matches
	 * by value. The table is filled once, when the class loads.
	 */
	public static Map messages = new HashMap();

	static {
		messages.put(0, "task success");
		messages.put(1, "task cancelled");
		messages.put(2, "task failed, for common fails reason");
		messages.put(3, "network not available");
		messages.put(4, "network read/write error");
		messages.put(CONSUME_THREAD_ERROR, "consume thread error");
		messages.put(RELIEVE_THREAD_ERROR, "relieve thread error");
		messages.put(CONCURRENT_REJECTED, "concurrent rejectedexecution");
		messages.put(REMOVE_QUEUE_ERROR, "remove from queue error");
		messages.put(CHILD_SHOULD_BE_FINISHED, "child should be finished");
		messages.put(CHILD_LIST_MISSING, "the child list does not exist");
		messages.put(CHILD_NOT_IN_LIST, "child should be in the child list");
		messages.put(REMOVE_CHILD_LIST_ERROR, "remove the child list error");
		messages.put(CHILD_ERROR, "child error");
		messages.put(WORK_FLOW_ERROR, "work flow error");
		messages.put(CREATE_CHILD_ERROR, "create a new child error");
		messages.put(API_NO_POST_WRITER, "API didn't realize writePostContent method");
		messages.put(READ_RESPONSE_FAILED, "Read response data failed.");
		messages.put(JSON_PARSE_FAILED, "Parse json failed");
		messages.put(URL_FORMAT_ERROR, "Url format error");
		messages.put(GENERAL_JSON_ERROR, "General JSON error");
		messages.put(POST_LENGTH_MISSING, "not set the post content length in header");
		messages.put(NON_JSON_RESPONSE, "parse none json format reponse failed");
	}
}
