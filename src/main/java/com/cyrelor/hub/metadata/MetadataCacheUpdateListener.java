package com.cyrelor.hub.metadata;

/**
 * Told by the {@link MetadataCache} after it has reloaded the dictionary.
 */
public interface MetadataCacheUpdateListener {

	void metadataCacheUpdated();
}
