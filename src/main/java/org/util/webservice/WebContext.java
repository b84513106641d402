/*
 * Gives JAX-RPC service endpoints access to Spring's web application context. The container calls
 * init with its endpoint context; init keeps it, looks up the Spring context, wraps it in a
 * MessageSourceAccessor, records the caller address when a message context exists, then calls
 * onInit. destroy calls onDestroy, and the protected getters expose the stored contexts to
 * subclasses.
 */
package org.util.webservice;

import java.io.File;

import javax.servlet.ServletContext;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.rpc.server.ServletEndpointContext;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.util.WebUtils;

public class WebContext implements ServiceLifecycle {

protected final Logger logger = Logger.getLogger(getClass());

  private ServletEndpointContext webContext;

  private WebApplicationContext webApplicationContext;

  private MessageSourceAccessor messageSourceAccessor;
  
  public String localAddress;
  
  public void init(Object context) throws ServiceException {
	logger.info("init web context");
    // Rejects any other context type, and null too, since instanceof is false for null; the
    // message embeds the received value.
    if (!(context instanceof ServletEndpointContext)) {
      throw new ServiceException("web context needs ServletEndpointContext context, not [" + context + "]");
    }
    this.webContext = (ServletEndpointContext) context;
    ServletContext servletContext = this.webContext.getServletContext();
    // Throws IllegalStateException when no root web application context is registered for the
    // servlet, before onInit runs.
    this.webApplicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
    this.messageSourceAccessor = new MessageSourceAccessor(this.webApplicationContext);
    // The remoteaddr property holds the caller's address, despite the field name. A container
    // that runs init outside any call has no message context there, and the address stays null.
    MessageContext messageContext = null;
    try {
      messageContext = this.webContext.getMessageContext();
    } catch (IllegalStateException e) {
      // no call, so no caller
    }
    this.localAddress = messageContext == null ? null : (String) messageContext.getProperty("remoteaddr");
    // Runs last, so overrides can use every getter; it may throw ServiceException to fail init.
    onInit();
  }
  
  public void destroy() {
	logger.info("destroy web context");
    onDestroy();
  }

  protected final ServletEndpointContext getWebContext() {
    return webContext;
  }

  /**
   * Same object as getWebApplicationContext, typed as the plain ApplicationContext.
   */
  protected final ApplicationContext getApplicationContext() {
    return this.webApplicationContext;
  }

  protected final WebApplicationContext getWebApplicationContext() {
    return this.webApplicationContext;
  }

  protected final MessageSourceAccessor getMessageSourceAccessor() {
    return messageSourceAccessor;
  }

  protected final ServletContext getServletContext() {
    return this.webApplicationContext.getServletContext();
  }

  /**
   * Temp directory the servlet container provides for this web application, read from the servlet
   * context.
   */
  protected final File getTempDir() {
    return WebUtils.getTempDir(getServletContext());
  }
  
  protected void onInit() throws ServiceException {
  }

  protected void onDestroy() {
  }
}
