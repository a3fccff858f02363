/*
 * A JAX-RS message body provider that claims every type for JSON requests and responses and hands
 * both directions to one shared Gson instance. Reading decodes the UTF-8 entity stream into the
 * declared generic type. Writing encodes the entity with that same generic type, then flushes the
 * writer.
 */
package com.atlassian.rm.common.rest.tools;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.MessageBodyWriter;
import jakarta.ws.rs.ext.Provider;

/**
 * Reads and writes the REST bodies, the Gson* classes, as JSON of their exposed fields.
 */
@Provider
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class GsonProvider implements MessageBodyReader<Object>, MessageBodyWriter<Object>
{
    /**
     * Built once and shared by all requests, which is sound because Gson instances are
     * thread-safe; fields without Expose are skipped both when reading and when writing.
     */
    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    @Override
    public boolean isReadable(final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType)
    {
        // Accepts any Java type; only the Consumes annotation limits the provider to JSON bodies.
        return true;
    }

    @Override
    public Object readFrom(final Class<Object> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType,
                           final MultivaluedMap<String, String> httpHeaders, final InputStream entityStream)
    {
        // Uses genericType rather than type, so the element type of a generic body such as a list
        // is kept when decoding.
        return gson.fromJson(new InputStreamReader(entityStream, StandardCharsets.UTF_8), genericType);
    }

    @Override
    public boolean isWriteable(final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType)
    {
        return true;
    }

    @Override
    public void writeTo(final Object entity, final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType,
                        final MultivaluedMap<String, Object> httpHeaders, final OutputStream entityStream) throws java.io.IOException
    {
        final Writer writer = new OutputStreamWriter(entityStream, StandardCharsets.UTF_8);
        gson.toJson(entity, genericType, writer);
        // Flushed but not closed, since the JAX-RS container owns the entity stream.
        writer.flush();
    }
}
