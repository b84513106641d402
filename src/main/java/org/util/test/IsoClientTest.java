/*
 * Two manual clients for the test server on local port 23080. main sends a TestObject through
 * ObjectChannelClient and waits synchronously for the reply. main123 does the same exchange over a
 * raw socket with Java object streams.
 */
package org.util.test;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import org.util.jpos.client.BaseClient;
import org.util.jpos.client.ObjectChannelClient;
import org.util.jpos.object.IsoObjectPackager;

public class IsoClientTest {

    public static void main(String[] args) throws Exception {
	BaseClient client = new ObjectChannelClient("127.0.0.1", 23080, new IsoObjectPackager());
	client.init();

	TestObject value = new TestObject();
	value.setS1("sample user");

	//同步方式
	TestObject resMsg = (TestObject) client.request(value, 10000);
	// The request above waits at most 10000 ms, which is shorter than the 15000 ms IsoServerTest
	// sleeps before replying.
	System.out.println(resMsg);
    }

    public static void main123(String[] args) {
	try {
	    //创建一个socket连接,连接到本机的23080端口
	    Socket s = new Socket("localhost", 23080);
	    ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
	    TestObject to = new TestObject();
	    to.setS1("oh yeah come on");
	    oos.writeObject(to);
	    // The input stream is created only after the object is sent, because the ObjectInputStream
	    // constructor blocks until it reads the peer's stream header.
	    ObjectInputStream ois = new ObjectInputStream(s.getInputStream());
	    to = (TestObject) ois.readObject();
	    System.out.println(to.getS1());
	    oos.close();
	    s.close();
	} catch (IOException e) {
	    System.err.println(e.toString());
	} catch (ClassNotFoundException e) {
	    e.printStackTrace();
	}
    }

}
