/*
 * Sends object, text and map messages to one named ActiveMQ queue through a single producer. The
 * constructors only record the queue name and, if given, the delivery mode and priority. init()
 * must run before any send: it calls the inherited connect() to open the connection, session and
 * queue, then builds the producer with those settings. Each send builds its message from the
 * shared session and either uses the producer's defaults or overrides only the priority. close()
 * releases the producer, session and connection.
 */
package org.util.activemq;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

public class QueueSender extends QueueInfo {
	
	public QueueSender(String queueName){
		setQueueName(queueName);
	}
	
	public QueueSender(String queueName,int deliveryMode){
		setQueueName(queueName);
		this.deliveryMode = deliveryMode;
	}
	
	public QueueSender(String queueName,int deliveryMode,int priority){
		setQueueName(queueName);
		this.deliveryMode = deliveryMode;
		this.priority = priority;
	}
	
	private QueueSender(){
		
	}
	
	/**
	 * Only read in init(), so changing it after init() leaves the existing producer's priority
	 * unchanged.
	 */
	private int priority = Message.DEFAULT_PRIORITY;
	
	/**
	 * Like priority, this is copied onto the producer only in init().
	 */
	private int deliveryMode = DeliveryMode.NON_PERSISTENT;
    
    MessageProducer producer = null;
	
	/**
	 * Broker URL, credentials and queue name must be set first, because connect() reads them here.
	 * A second call opens another connection and replaces the fields.
	 */
	public void init() throws JMSException{
		//Create connection
		connect();
        //create Producer
        producer = session.createProducer(destination);
        producer.setPriority(priority);
        producer.setDeliveryMode(deliveryMode);
		
	}
	
	public void send(Object obj) throws JMSException{
		// The cast requires obj to implement Serializable; otherwise a ClassCastException is
		// thrown before any message is created.
		ObjectMessage msg = session.createObjectMessage((Serializable)obj);
		producer.send(msg);
	}
	
	public void send(Object obj, int priority) throws JMSException{
		ObjectMessage msg = session.createObjectMessage((Serializable)obj);
		// Only this message's priority changes; delivery mode and time to live are taken from the
		// producer's current settings.
		producer.send(msg, producer.getDeliveryMode(), priority, producer.getTimeToLive());
	}
	
	public void send(String string) throws JMSException{
		TextMessage msg = session.createTextMessage(string);
		producer.send(msg);
	}
	
	public void send(String string, int priority) throws JMSException{
		TextMessage msg = session.createTextMessage(string);
		producer.send(msg, producer.getDeliveryMode(), priority, producer.getTimeToLive());
	}
	
	public void send(Map<String, Object> map) throws JMSException{
		MapMessage msg = session.createMapMessage();
		// Each entry is copied with setObject, which in JMS accepts only primitive wrappers,
		// String and byte arrays as values.
		for(String key:map.keySet()){
			msg.setObject(key, map.get(key));
		}
		producer.send(msg);
	}

	public void send(Map<String, Object> map, int priority) throws JMSException{
		MapMessage msg = session.createMapMessage();
		for(String key:map.keySet()){
			msg.setObject(key, map.get(key));
		}
		producer.send(msg, producer.getDeliveryMode(), priority, producer.getTimeToLive());
	}

	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * @param priority the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * @return the deliveryMode
	 */
	public int getDeliveryMode() {
		return deliveryMode;
	}

	/**
	 * @param deliveryMode the deliveryMode to set
	 */
	public void setDeliveryMode(int deliveryMode) {
		this.deliveryMode = deliveryMode;
	}
	
	/**
	 * Closes in reverse order of creation; producer is null until init() has run.
	 */
	public void close() throws JMSException{
		producer.close();
        session.close();
        connection.close();
	}
	
	/**
	 * Demo entry point. It uses the private no-arg constructor and setters, and the broker.url
	 * system property can override the broker URL.
	 */
	public static void main(String[] args) throws Exception {
		QueueSender sender = new QueueSender();
		sender.setBrokerUrl(System.getProperty("broker.url", "failover://(tcp://10.1.101.2:61616)"));
		sender.setQueueName("TESTING");
		sender.setUser("system");
		sender.setPassword("CHANGE_ME");
		sender.setPriority(Message.DEFAULT_PRIORITY);
		sender.init();
		// A raw Map is passed to send(Map<String, Object>); its Integer and String values are
		// types a map message accepts.
		Map map = new HashMap();
		map.put("pi_id", 580);
		map.put("pi_name", "sample person");
		map.put("pi_old", 111);
		sender.send(map);
		sender.close();
	}
}
