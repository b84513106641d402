package org.util.activemq;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** QueueSender against an ActiveMQ broker on loopback. */
public class QueueSenderTest {
    private static BrokerService broker;
    private static String url;

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://127.0.0.1:0");
        broker.start();
        url = broker.getTransportConnectors().get(0).getPublishableConnectString();
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        broker.stop();
    }

    private static Message[] receive(String queue, int count) throws Exception {
        Connection c = new ActiveMQConnectionFactory(url).createConnection();
        try {
            c.start();
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = s.createConsumer(s.createQueue(queue));
            Message[] got = new Message[count];
            for (int i = 0; i < count; i++) got[i] = consumer.receive(5000);
            return got;
        } finally {
            c.close();
        }
    }

    @Test
    public void sendsObjectTextAndMapWithTheirPriority() throws Exception {
        QueueSender sender = new QueueSender("orders", DeliveryMode.NON_PERSISTENT, 6);
        sender.setBrokerUrl(url);
        sender.init();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pi_id", 580);
        sender.send((Object) "payload", 9);
        sender.send("hello", 8);
        sender.send(map, 7);
        sender.send("plain");
        sender.close();

        Message[] got = receive("orders", 4);
        assertEquals("payload", ((ObjectMessage) got[0]).getObject());
        assertEquals(9, got[0].getJMSPriority());
        assertEquals("hello", ((TextMessage) got[1]).getText());
        assertEquals(8, got[1].getJMSPriority());
        assertEquals(580, ((MapMessage) got[2]).getInt("pi_id"));
        assertEquals(7, got[2].getJMSPriority());
        assertEquals(6, got[3].getJMSPriority());
    }

    @Test
    public void mainSendsToTheConfiguredBroker() throws Exception {
        System.setProperty("broker.url", url);
        try {
            QueueSender.main(new String[0]);
        } finally {
            System.clearProperty("broker.url");
        }
        MapMessage m = (MapMessage) receive("TESTING", 1)[0];
        assertEquals("sample person", m.getString("pi_name"));
    }
}
