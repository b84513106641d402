package org.util.activemq;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Base for queue clients. The session, destination and connection fields stay null until connect()
 * has run.
 */
public abstract class QueueInfo {
	
	private String user = ActiveMQConnectionFactory.DEFAULT_USER;
	
	private String password = ActiveMQConnectionFactory.DEFAULT_PASSWORD;
	
	private String brokerUrl = "failover://tcp://localhost:61616";
	
	private boolean transacted = false;
	
	private String queueName;

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the brokerUrl
	 */
	public String getBrokerUrl() {
		return brokerUrl;
	}

	/**
	 * @param brokerUrl the brokerUrl to set
	 */
	public void setBrokerUrl(String brokerUrl) {
		this.brokerUrl = brokerUrl;
	}

	/**
	 * @return the transacted
	 */
	public boolean isTransacted() {
		return transacted;
	}

	/**
	 * @param transacted the transacted to set
	 */
	public void setTransacted(boolean transacted) {
		this.transacted = transacted;
	}

	/**
	 * @return the queueName
	 */
	public String getQueueName() {
		return queueName;
	}

	/**
	 * @param queueName the queueName to set
	 */
	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}
	
	/**
	 * Session
	 */
	protected Session session = null;
	/**
	 * Destination queue
	 */
	protected Destination destination = null;
	
	/**
	 * Connection
	 */
	protected Connection connection = null;

	/**
	 * Opens the connection, session and destination queue.
	 * @throws JMSException 
	 */
	protected void connect() throws JMSException {
        // Each call builds a new factory and connection, and the fields keep only the most recent
        // one.
        ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(user,password,brokerUrl);
        connection = connectionFactory.createConnection();
        // The connection is started here, before the session is made, so it is ready as soon as
        // connect() returns.
        connection.start();
        // When transacted is true, JMS ignores the acknowledge mode and holds messages in a
        // transaction on this session.
        session = connection.createSession(isTransacted(), Session.AUTO_ACKNOWLEDGE);
        // The queue name must be set before connect(), because it is read at this point.
        destination = session.createQueue(getQueueName());
	}

}
