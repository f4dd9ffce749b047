package com.ralsalor.widget.descriptor.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for EnvironmentWithSkinDescriptor complex type: an environment whose
 * application may have skins, each built from a list of folders.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnvironmentWithSkinDescriptor", propOrder = {
    "skins"
})
@XmlSeeAlso({
    EnvironmentWithSettingsDescriptor.class
})
public class EnvironmentWithSkinDescriptor
    extends EnvironmentDescriptor
{

    protected EnvironmentWithSkinDescriptor.Skins skins;

    public EnvironmentWithSkinDescriptor.Skins getSkins() {
        return skins;
    }

    public void setSkins(EnvironmentWithSkinDescriptor.Skins value) {
        this.skins = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "skin"
    })
    public static class Skins {

        protected List<EnvironmentWithSkinDescriptor.Skins.Skin> skin;

        public List<EnvironmentWithSkinDescriptor.Skins.Skin> getSkin() {
            if (skin == null) {
                skin = new ArrayList<EnvironmentWithSkinDescriptor.Skins.Skin>();
            }
            return this.skin;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "folder"
        })
        public static class Skin {

            @XmlElement(required = true)
            protected List<EnvironmentWithSkinDescriptor.Skins.Skin.Folder> folder;
            @XmlAttribute(name = "name", required = true)
            protected String name;

            public List<EnvironmentWithSkinDescriptor.Skins.Skin.Folder> getFolder() {
                if (folder == null) {
                    folder = new ArrayList<EnvironmentWithSkinDescriptor.Skins.Skin.Folder>();
                }
                return this.folder;
            }

            public String getName() {
                return name;
            }

            public void setName(String value) {
                this.name = value;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Folder {

                @XmlAttribute(name = "name", required = true)
                protected String name;

                public String getName() {
                    return name;
                }

                public void setName(String value) {
                    this.name = value;
                }

            }

        }

    }

}
