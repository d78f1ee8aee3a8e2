/*
 * Contract for reading, saving and deleting dictionary beans and for drawing sequence numbers,
 * with every call scoped by a UsrHead. The tag type methods are typed shortcuts over the generic
 * bean methods. In DicBeanSvc, setContextManager must be called before any other method, because
 * every engine call borrows its context from that manager.
 */
package com.cyrelor.dictionary.svc;

import com.cyrelor.api.util.ContextManager;
import com.cyrelor.api.util.IxnException;
import com.cyrelor.dictionary.bean.DicBean;
import com.cyrelor.dictionary.bean.TagTypeBean;
import com.cyrelor.dictionary.validation.DicBeanValidationException;

import java.util.List;
import java.util.Set;

import madison.mpi.UsrHead;

/**
 * Service to support management and mapping of dictionary beans.
 */
public interface IDicBeanSvc
{
   public static final String copyright = "Licensed Materials -- Property of Example Corp.\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
   
   public void setContextManager(ContextManager ctxManager);

   /**
    * Returns the beans of the given classes. DicBeanSvcHelper calls this with a single class and
    * then filters the result by recno.
    */
   public List<DicBean> getDicBeans(UsrHead usrHead, Set<Class<?>> dicBeanClasses) throws IxnException;

   /**
    * In DicBeanSvc, validation failures raise DicBeanValidationException before anything is
    * written.
    */
   public void updateDicBeans(UsrHead usrHead, List<DicBean> dicBeans) throws IxnException, DicBeanValidationException;

   public void deleteDicBeans(UsrHead usrHead, List<DicBean> dicBeans) throws IxnException;

   // convenience wrapper methods for dealing with TagTypes

   public List<TagTypeBean> getTagTypes(UsrHead usrHead) throws IxnException;

   /**
    * Each tag type method copies its list into a DicBean list and delegates to the matching
    * generic method.
    */
   public void updateTagTypes(UsrHead usrHead, List<TagTypeBean> tagTypeBeans) throws IxnException, DicBeanValidationException;

   public void deleteTagTypes(UsrHead usrHead, List<TagTypeBean> tagTypeBeans) throws IxnException;

   // convenience wrapper methods for dealing with sequence numbers generation

   public long getNextBigKey(UsrHead usrHead, String seqName) throws IxnException;

   /**
    * Same sequence as getNextBigKey, but the long result is narrowed to int by a cast that keeps
    * only the low 32 bits.
    */
   public int getNextKey(UsrHead usrHead, String seqName) throws IxnException;
}
