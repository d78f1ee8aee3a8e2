package com.cyrelor.hub.tag.logic;

import com.cyrelor.hub.engine.logic.base.IxnBaseLogic;
import com.cyrelor.hub.tag.service.TagService;

/**
 * Base class of the tag interaction logics: holds the tag service.
 */
public abstract class IxnTagBaseLogic extends IxnBaseLogic {

    private TagService m_tagService = null;

    public void setTagService(TagService tagService) {
        m_tagService = tagService;
    }

    protected TagService getTagService() {
        return m_tagService;
    }
}
