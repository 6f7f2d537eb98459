/*
 * A JAX-RS provider that reads and writes every entity body as UTF-8 JSON through one Gson
 * instance, created on first use. isReadable and isWriteable accept every type and media type, so
 * this provider claims all bodies. readFrom and writeTo both use the generic type when it differs
 * from the raw class, so a parameterized type such as List<Foo> keeps its element type. writeTo
 * sends text/html responses as the object's toString text instead of JSON.
 */
package com.dorrerio.kpi.webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Provider
public class GsonCustomResolver implements
	MessageBodyWriter<Object>, MessageBodyReader<Object>{
  private static final Logger logger = LogManager.getLogger(GsonCustomResolver.class);
  private static final String UTF_8 = "UTF-8";
  private Gson gson;
  
  /**
   * Creates the Gson on the first read or write and reuses it for every later body.
   */
  private Gson getGson() {
    if(gson==null)
      gson = new GsonBuilder().create();
    return gson;
  }

  @Override
  public boolean isReadable(Class<?> type, Type genericType,
      Annotation[] annotations, MediaType mediaType) {
    return true;
  }

  @Override
  public Object readFrom(Class<Object> type, Type genericType,
      Annotation[] annotations, MediaType mediaType,
      MultivaluedMap<String, String> httpHeaders, InputStream entityStream) {

    InputStreamReader streamReader = null;
    try {
      // Every Java platform must support UTF-8, so this catch is not expected to run.
      streamReader = new InputStreamReader(entityStream, UTF_8);
    } catch (UnsupportedEncodingException e) {
      logger.error("printStackTrace -> " , e);
    }

    Type jsonType;
    // With type List.class and genericType List<String>, the two differ, so List<String> is used.
    if (type.equals(genericType)) {
      jsonType = type;
    } else {
      jsonType = genericType;
    }
    try {
      // Gson returns null when the body is empty.
      return getGson().fromJson(streamReader, jsonType);
    } finally {
      try {
        // Closing the reader also closes the entity stream.
        streamReader.close();
      } catch (IOException e) {
        logger.error("printStackTrace -> " , e);
      }
    }
  }

  @Override
  public boolean isWriteable(Class<?> type, Type genericType,
      Annotation[] annotations, MediaType mediaType) {
    return true;
  }

  @Override
  public long getSize(Object t, Class<?> type, Type genericType,
      Annotation[] annotations, MediaType mediaType) {
    // As we don't know the actual size we return -1. The size is only
    // used for the Content-Length HTTP header.
    return -1;
  }

  @Override
  public void writeTo(Object object, Class<?> type, Type genericType,
      Annotation[] annotations, MediaType mediaType,
      MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
      throws IOException, WebApplicationException {

    OutputStreamWriter writer = new OutputStreamWriter(entityStream, UTF_8);

    Type jsonType;
    if (type.equals(genericType)) {
      jsonType = type;
    } else {
      jsonType = genericType;
    }

    try {
    	// The comparison is exact, so "text/html;charset=UTF-8" does not match and is written as
    	// JSON.
    	if(!mediaType.toString().equals("text/html"))
    		getGson().toJson(object, jsonType ,writer);
    	else
    		writer.write(object.toString());
    } finally {
      // Closing the writer flushes the output and closes the entity stream.
      writer.close();
    }
  }
}
