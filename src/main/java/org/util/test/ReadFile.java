package org.util.test;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.util.file.FileUtil;

public class ReadFile {

    public static void main(String[] args) throws IOException {
	List<String> list = FileUtil.readTextFile(new File("D:\\CentralSwitch_DAO.log"));
	// Group 1 is the trans detail, group 2 the numeric trans id used as the update key. A quote in
	// the detail is doubled, as an SQL text literal needs.
	Pattern p = Pattern.compile(".*, pi_trans_detail=(.*), pi_end_date=.*, pi_trans_id=(\\d+)\\}");
	int i = 0;
	for (String s : list) {
	    Matcher m = p.matcher(s);
	    if (m.find()) {
		System.out.println("update tb_transaction set chitiet_gd='" + m.group(1).replaceAll("2006626504468", "1006626504468").replace("'", "''") + "' where khoa=" + m.group(2) + ";");
		i++;
	    }
	}
	System.out.println(i);
    }
}
