/*
 * Abstract AbstractService base whose private no-argument constructor makes subclasses go through
 * the ServiceConfig constructor.
 */
package esim.service;

import config.ServiceConfig;

import base.AbstractService;

public abstract class EsimServiceBase extends AbstractService {

    private EsimServiceBase() { }

    public EsimServiceBase(final ServiceConfig config) {
        this();
    }
}
