package com.i2.ui.xdapixml;

import com.i2.explore.xdapi.XDAnnotation;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDNote;
import com.i2.explore.xdapi.XDObject;

/**
 * This class, XMLXDNote, generates XML from an XDNote object.
 */

public class XMLXDNote extends XMLObject
{
    /**
     * The XDNote that we represent.
     */
    protected XDNote m_oXDNote;

    /**
     * Constructor which initializes the XMLXDNote using the passed
     * XDNote.
     * @param oNote The XDNote used to initialize the
     * XMLXDNote.
     */
    public XMLXDNote(XDNote oNote)
    {
        super(T_XDNote);

        m_oXDNote = oNote;
    }

    /**
     * Default Constructor. If you use this constructor you will need to
     * manually call setXDNote before using this object.
     */
    public XMLXDNote()
    {
        super(T_XDNote);
    }

    /**
     * Set the XDNote that we are generating XML for.
     * @param oNote The XDNote whose XML representation this object
     *        represents.
     */
    public void setXDNote(XDNote oNote)
    {
        // Clears values gathered for the previous note, so they do not carry into the new note's
        // XML.
        this.clearAllValues();
        m_oXDNote = oNote;
    }

    /**
     * Get the XDNote that we are generating XML for.
     * @return Returns the XDNote.
     */
    public XDNote getXDNote()
    {
        return m_oXDNote;
    }

    /**
     * Set the attributes for this XML object.  This implementation
     * checks the XMLOptions mode and generates attributes accordingly.
     * @throws XDException if there is a communications error with the mid-tier.
     */
    protected void setAttributes() throws XDException
    {
        if (isMinimumMode())
        {
            addAttribute("Label", m_oXDNote.getLabel());
            addAttribute("Text", m_oXDNote.getText());
            addAttribute("ObjectID", ((XDObject)m_oXDNote).getObjectID());
            addAttribute("TextCreationTimestamp", 
                    m_oXDNote.getTextCreationTimestamp());
            // The note type is written by its label, not by toString, and getXDNoteType must not
            // return null.
            addAttribute("NoteType", m_oXDNote.getXDNoteType().getLabel());
            // The note must also implement XDAnnotation, or these casts throw ClassCastException.
            addAttribute("IsAttachedToClass", 
                    ((XDAnnotation)m_oXDNote).isAttachedToClass() + "");
            addAttribute("IsAttachedToItem", 
                    ((XDAnnotation)m_oXDNote).isAttachedToItem() + "");
        }

        // This is a separate if, so this block adds to the same element whenever its check passes.
        // The toString calls need a non-null edit operation and status.
        if (isDefaultMode())
        {
            addAttribute("EditMessage", m_oXDNote.getEditMessage());
            addAttribute("EditOperation", m_oXDNote.getEditOperation().toString());
            addAttribute("EditStatus", m_oXDNote.getEditStatus().toString());
        }

        if (isDetailMode())
        {
            addAttribute("LanguageCode", m_oXDNote.getLanguageCode());
            addAttribute("IsPrivate", 
                    ((XDAnnotation)m_oXDNote).isPrivate() + "");
            addAttribute("IsUrgent", m_oXDNote.isUrgent() + "");
        }
    }




}
