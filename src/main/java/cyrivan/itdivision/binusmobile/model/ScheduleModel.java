/*
 * Holds one schedule entry as Gson fills it through the SerializedName keys. Each time is kept as
 * the raw text received and is turned into epoch milliseconds only when getStart, getEnd or
 * getAudited is called. Each of those getters tries a full date-and-time pattern first and falls
 * back to a date-only pattern, returning 0 when neither matches. The nested ScheduleDataModel
 * carries a smaller set of the same keys and parses with the full pattern alone.
 */
package cyrivan.itdivision.binusmobile.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Model data jadwal; waktu disimpan sebagai teks dan dikonversi
 * ke milidetik melalui getter
 */
public class ScheduleModel {

    @SerializedName("Id")
    private String id;

    @SerializedName("Title")
    private String title;

    @SerializedName("Desciption")
    private String description;

    @SerializedName("Location")
    private String location;

    @SerializedName("Start")
    private String dtStart;

    @SerializedName("End")
    private String dtEnd;

    @SerializedName("AuditedTime")
    private String auditedTime;

    @SerializedName("AuditedActivity")
    private String auditedActivity;

    /**
     * Tried first. A value holding only year-month-day fails here because the text ends before the
     * hour field, and that failure sends it to pattern2.
     */
    private final String pattern1 = "yyyy-MM-dd HH:mm:ss";
    /**
     * Fallback pattern. A match yields local midnight of that day in the device's default time
     * zone.
     */
    private final String pattern2 = "yyyy-MM-dd";

    /**
     * Reassigned on every getter call, so it only holds the result of the most recent parse and
     * carries nothing from one call to the next.
     */
    private Calendar c;

    public ScheduleModel() {
    }

    public String getId() {
        return id;
    }


    public String getTitle() {
        return title;
    }


    public String getDescription() {
        return description;
    }


    public String getLocation() {
        return location;
    }

    public String getDtStart() {
        return dtStart;
    }

    public String getDtEnd() {
        return dtEnd;
    }

    public String getAuditedTime() {
        return auditedTime;
    }

    public String getAuditedActivity() {
        return auditedActivity;
    }

    /**
     * Returns the start in epoch milliseconds. For example, a value with a time of 08:30:00 comes
     * back 30,600,000 ms after that day's local midnight. A value matching neither pattern yields
     * 0, which a caller cannot tell apart from the epoch itself.
     */
    public long getStart() {
        Date d;
        try {
            c = Calendar.getInstance();
            d = (new SimpleDateFormat(pattern1)).parse(dtStart);
            c.setTime(d);
        } catch (ParseException e) {
            try {
                c = Calendar.getInstance();
                d = (new SimpleDateFormat(pattern2)).parse(dtStart);
                c.setTime(d);
            } catch (ParseException e1) {
                return 0;
            }
        }
        return c.getTimeInMillis();
    }

    /**
     * Same two-step parse as getStart, applied to dtEnd.
     */
    public long getEnd() {
        Date d;
        try {
            c = Calendar.getInstance();
            d = (new SimpleDateFormat(pattern1)).parse(dtEnd);
            c.setTime(d);
        } catch (ParseException e) {
            try {
                c = Calendar.getInstance();
                d = (new SimpleDateFormat(pattern2)).parse(dtEnd);
                c.setTime(d);
            } catch (ParseException e1) {
                return 0;
            }
        }
        return c.getTimeInMillis();
    }

    /**
     * Same two-step parse as getStart, applied to auditedTime.
     */
    public long getAudited() {
        Date d;
        try {
            c = Calendar.getInstance();
            d = (new SimpleDateFormat(pattern1)).parse(auditedTime);
            c.setTime(d);
        } catch (ParseException e) {
            try {
                c = Calendar.getInstance();
                d = (new SimpleDateFormat(pattern2)).parse(auditedTime);
                c.setTime(d);
            } catch (ParseException e1) {
                return 0;
            }
        }
        return c.getTimeInMillis();
    }

    /**
     * Accepts only the full date-and-time pattern. A date-only value makes getStart or getEnd
     * print the stack trace and return 0, the same sentinel the outer class uses.
     */
    public class ScheduleDataModel {

        @SerializedName("Title")
        private String title;

        @SerializedName("Desciption")
        private String description;

        @SerializedName("Location")
        private String location;

        @SerializedName("Start")
        private String dtStart;

        @SerializedName("End")
        private String dtEnd;

        private final String pattern = "yyyy-MM-dd HH:mm:ss";

        private Calendar c;

        public long getStart() {
            Date d;
            try {
                c = Calendar.getInstance();
                d = (new SimpleDateFormat(pattern)).parse(dtStart);
                c.setTime(d);
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
            return c.getTimeInMillis();
        }

        public long getEnd() {
            Date d;
            try {
                c = Calendar.getInstance();
                d = (new SimpleDateFormat(pattern)).parse(dtEnd);
                c.setTime(d);
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
            return c.getTimeInMillis();
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getLocation() {
            return location;
        }

    }
}
