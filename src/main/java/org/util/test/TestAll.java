/*
 * Reads a whole log into memory and makes one pass over it. Each client line starts a forward scan
 * for the first line that is either an async response or a pack message whose text starts with two
 * digits and then 10. Matched lines become Line records in two parallel lists, which are compared
 * index by index afterwards.
 */
package org.util.test;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.util.convert.TotalConverter;
import org.util.file.FileUtil;

/**
 * Pairs each client log line with the following response line and prints
 * the pairs that are more than 10 seconds apart.
 */
public class TestAll {

    public static void main(String[] args) throws Exception {
	File file = new File("C:\\Users\\devuser\\Desktop\\payment-gateway.log");
	List<String> lines = FileUtil.readTextFile(file);

	Pattern p1 = Pattern.compile("^INFO  (\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2},\\d{3}) \\[PooledThread-\\d+-running\\] IsoServer[ ]+- client");
	Pattern p2 = Pattern.compile("^INFO  (\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2},\\d{3}) \\[response-partner.async[^\\]]+\\][ ]+IsoServer");
	Pattern p3 = Pattern.compile("^INFO  (\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2},\\d{3}) \\[PooledThread-\\d+-running\\] IsoServer[ ]+- pack message = \\d{2}10");
	
	List<Line> list1 = new ArrayList<Line>();
	List<Line> list2 = new ArrayList<Line>();
	Matcher matcher1;
	Matcher matcher2;
	Matcher matcher3;
	// After a response is found, i is set to its index, so the outer loop resumes on the line
	// after it. The inner scan does not stop at another client line, so any client line between a
	// client line and its response is skipped.
	for (int i = 0; i < lines.size(); i++) {
	    matcher1 = p1.matcher(lines.get(i));
	    if (matcher1.find()) {
		// Line numbers are stored 1-based, counting from the first line of the file.
		Line line1 = new Line(i + 1);
		line1.setDate(TotalConverter.stringToDate(matcher1.group(1), "yyyy-MM-dd HH:mm:ss,S"));
		list1.add(line1);
		for (int j = i + 1; j < lines.size(); j++) {
		    matcher2 = p2.matcher(lines.get(j));
		    if (matcher2.find()) {
			Line line2 = new Line(j + 1);
			line2.setDate(TotalConverter.stringToDate(matcher2.group(1), "yyyy-MM-dd HH:mm:ss,S"));
			list2.add(line2);
			i = j;
			break;
		    } else {
			matcher3 = p3.matcher(lines.get(j));
			if (matcher3.find()) {
			    Line line2 = new Line(j + 1);
			    line2.setDate(TotalConverter.stringToDate(matcher3.group(1), "yyyy-MM-dd HH:mm:ss,S"));
			    list2.add(line2);
			    i = j;
			    break;
			}
		    }
		}
	    }
	}
	// The two counts are printed first; the loop below pairs list1[i] with list2[i], so it needs
	// list2 to hold at least as many entries as list1.
	System.out.println(list1.size());
	System.out.println(list2.size());
	System.out.println("------------------------------");

	Long[] delta = new Long[list1.size()];
	for (int i = 0; i < list1.size(); i++) {
	    // Delta is in milliseconds: a client line at 10:00:00,000 and its response at 10:00:12,500
	    // give 12500, which passes the 10000 check and is printed.
	    delta[i] = list2.get(i).getDate().getTime() - list1.get(i).getDate().getTime();
	    if (delta[i] > 10000) {
		System.out.println(TotalConverter.padleft(list1.get(i).getIndex() + " :", 7, ' ') + TotalConverter.toString(list1.get(i).getDate(), "dd-MM-yyyy:HH:mm:ss,S"));
		System.out.println(TotalConverter.padleft(list2.get(i).getIndex() + " :", 7, ' ') + TotalConverter.toString(list2.get(i).getDate(), "dd-MM-yyyy:HH:mm:ss,S"));
		System.out.println(delta[i] + " : MiniSeconds");
		System.out.println("------------------------------");
	    }
	}

    }

    /**
     * Holds a 1-based log line number and the timestamp parsed from that line; date stays null
     * until setDate is called.
     */
    static class Line {
	private int index;
	private Date date;

	Line(int index) {this.index = index;}

	int getIndex() {return index;}

	void setIndex(int index) {this.index = index;}

	Date getDate() {return date;}

	void setDate(Date date) {this.date = date;}

	@Override
	public String toString() {
	    final StringBuilder sb = new StringBuilder("Line{");
	    sb.append("index=").append(index);
	    sb.append(", date=").append(date);
	    sb.append('}');
	    return sb.toString();
	}
    }
}
