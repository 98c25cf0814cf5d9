package com.quavitec.bzframeworkui;

/**
 * @param <Data>
 */
public interface ListHost<Adapter, Data> extends ListSource<Data> {
}
