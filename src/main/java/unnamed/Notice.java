/*
 * Holds one notice parsed from JSON and decides, from the device's local calendar, whether its end
 * date is still current. isNotExpired splits endDate at its dashes and compares year, then month,
 * then day with today, returning on the first part that differs.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

public class Notice implements Serializable
{
    public int noticeId = 0;
    public String title = null;
    public String url = null;
    public String bgUrl = null;
    
    public int displayType = 0;
    public String startDate = null;
    public String endDate = null;
    
    public static Notice fromJson(JSONObject jsonObj)
    {
        if(jsonObj == null) return null;
        
        Notice notice = new Notice();
        
        notice.noticeId = JsonUtils.getInt(jsonObj, "id", 0);
        notice.title = JsonUtils.getString(jsonObj, "title");
        // The background image comes from the "android_bg_url" key, not from a key named like the
        // table column.
        notice.bgUrl = JsonUtils.getString(jsonObj, "android_bg_url");
        notice.url = JsonUtils.getString(jsonObj, "url");
        notice.displayType = JsonUtils.getInt(jsonObj, "type", 0);
        notice.startDate = JsonUtils.getString(jsonObj, "start_date");
        notice.endDate = JsonUtils.getString(jsonObj, "end_date");
        
        return notice;
    }
    
    // endDate is expected as year-month-day
    public boolean isNotExpired()
    {
        // A null or empty end date counts as expired.
        if(TextUtils.isEmpty(this.endDate)) return false;
        
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar months are zero-based
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);
        
        String format = this.endDate;
        
        int index = format.indexOf("-");
        // A missing dash, or one at position 0, means the date can't be split and is treated as
        // expired. This check is repeated for the month below.
        if(index <= 0) return false;
        
        try
        {
            String fYear = format.substring(0, index);
            int nEYear = Integer.valueOf(fYear);
            if(nEYear < year) return false;
            // A later end year is enough: the month and day aren't read.
            if(nEYear > year) return true;
            
            format = format.substring(index+1);
        }
        catch (Exception e)
        {
            return false;
        }

        index = format.indexOf("-");
        if(index <= 0) return false;
        
        try
        {
            String fMonth = format.substring(0, index);
            int nEMonth = Integer.valueOf(fMonth);
            if(nEMonth < month) return false;
            if(nEMonth > month) return true;
            
            format = format.substring(index+1);
            
        }
        catch (Exception e)
        {
            return false;    
        }
        
        try
        {
            String fDay = format;
            int nEDay = Integer.valueOf(fDay);
            // The day part is everything after the second dash. Trailing text such as a time makes
            // the parse throw, which returns false. An end day equal to today still counts as not
            // expired.
            if(nEDay < day) return false;
        }
        catch (Exception e)
        {
            return false;
        }
        
        return true;
    }
}
