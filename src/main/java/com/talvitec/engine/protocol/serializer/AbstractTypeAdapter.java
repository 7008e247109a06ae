package com.talvitec.engine.protocol.serializer;

/** Base of the project's Gson type adapters. */
public abstract class AbstractTypeAdapter {
}
