/*
 * Describes one tag file for the JSP engine. It keeps the web context's document base and an
 * optional taglib-relative path, creates a TagFileClassHandler for the file at construction, and
 * stores the TagInfoData produced when the handler class is generated. getTagInfo builds a TagInfo
 * for a given library from that data, so setTagInfoData must have run first. getInputStream reads
 * the tag file from a JAR when the relative path ends in ".jar", otherwise from the document base.
 */
package jeus.servlet.jsp.compiler;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.jsp.tagext.TagFileInfo;
import javax.servlet.jsp.tagext.TagInfo;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.servlet.engine.Context;
import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.jsp.TagInfoData;

public class TagFileInfoImpl extends TagFileInfo {

	private Context context;

	private String contextRealDocBase;

	private String taglibRelativePath;

	private TagFileClassHandler classHandler;

	private TagInfoData tagInfoData;

	public TagFileInfoImpl(String name, String path, TagInfo tagInfo, Context context, String taglibRelativePath)
			throws JspEngineException {

		super(name, path, tagInfo);
		this.context = context;
		this.contextRealDocBase = context.getDocBase();
		this.taglibRelativePath = taglibRelativePath;
		classHandler = new TagFileClassHandler(context.getServletManager().getJspEngine(), this, path, taglibRelativePath);
		createTagInfo();
	}

	private void createTagInfo() {
		String path = getPath();

		if (path.startsWith("/META-INF/tags")) {
		}
	}

	public void checkHandlerClass(String _contentType) throws JspEngineException {
		classHandler.checkHandlerClass(_contentType);
	}

	public void setTagInfoData(TagInfoData data) {
		tagInfoData = data;
	}

	public TagInfoData getTagInfoData() {
		return tagInfoData;
	}


	public TagInfo getTagInfo(TagLibraryInfoImpl tli) {
		return new TagInfo(tagInfoData.tagName, tagInfoData.tagClassName, tagInfoData.bodyContent, tagInfoData.infoString,
				tli, null, tagInfoData.attributeInfo, tagInfoData.displayName, tagInfoData.smallIcon, tagInfoData.largeIcon,
				tagInfoData.tvi, tagInfoData.dynamicAttributes);
	}
	
	  /**
	   * With a relative path of "/WEB-INF/lib/x.jar" and path "/META-INF/tags/a.tag", returns
	   * their concatenation.
	   */
	  public String getPathInfo() {
		return (taglibRelativePath == null) ? getPath() : taglibRelativePath + getPath();
	  }

	public InputStream getInputStream() {
		String _path = getPath();
		if (_path == null)
			return null;
		// The leading slash is dropped so the path is looked up as an entry name relative to the
		// archive root.
		if (_path.startsWith("/"))
			_path = _path.substring(1);
		if (taglibRelativePath != null && taglibRelativePath.endsWith(".jar")) {
			try {
				AbstractArchive arc = JarArchiveFactory.openArchiveStatic(contextRealDocBase + taglibRelativePath);
				return arc.getEntry(_path);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			try {
				AbstractArchive arc = FileArchiveFactory.openArchiveStatic(contextRealDocBase);
				return arc.getEntry(_path);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

}
