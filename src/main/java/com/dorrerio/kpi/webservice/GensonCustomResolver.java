/*
 * Supplies JAX-RS with one Genson instance for every requested type. The instance is built once in
 * the constructor and omits null fields.
 */
package com.dorrerio.kpi.webservice;

import com.owlike.genson.Genson;

import javax.ws.rs.ext.ContextResolver;

public class GensonCustomResolver implements ContextResolver<Genson>
{

    private final Genson genson;

    public GensonCustomResolver()
    {
        genson = new Genson.Builder()
                .setSkipNull(true) 
                .create();
    }

    @Override
    public Genson getContext(Class<?> type)
    {
        return genson;
    }
}
