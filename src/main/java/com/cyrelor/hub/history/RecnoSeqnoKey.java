package com.cyrelor.hub.history;

import com.cyrelor.hub.util.RecnoPairKey;

/**
 * Hash key of a segment row: record number (memRecno, relLinkno) and sequence number.
 */
public class RecnoSeqnoKey extends RecnoPairKey {

    public RecnoSeqnoKey(long recno, int seqno) {
        super(recno, seqno);
    }
}
