/*
 * Turns an archive into the descriptor object for its module type. The overloads without a type
 * ask JeusDeploymentManager for it and reject a null answer. Every overload ends in the
 * four-argument method, which builds one of five descriptor classes and passes the embedded flag,
 * false unless given. Read errors and unsupported types surface as RuntimeException.
 */
package jeus.tool.builder.module;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.archivist.AbstractArchive;
import jeus.tool.builder.constant.WIOParameter;
import jeus.tool.builder.deploy.IDeployUnit;
import jeus.tool.builder.module.desc.CARModuleDescriptor;
import jeus.tool.builder.module.desc.EARModuleDescriptor;
import jeus.tool.builder.module.desc.EJBModuleDescriptor;
import jeus.tool.builder.module.desc.RARModuleDescriptor;
import jeus.tool.builder.module.desc.WARModuleDescriptor;

public class ModuleDescriptorFacade {
	
	public static IDeployUnit getModuleDescriptor(AbstractArchive archive) {
		ModuleType moduleType = moduleTypeOf(archive);
		if (moduleType == null) {
			throw new RuntimeException(archive.getArchiveUri()+":module type must be decided");
		}
		return getModuleDescriptor(archive, moduleType);
	}
	
	/**
	 * EARModuleDescriptor calls this with true for archives nested inside an EAR.
	 */
	public static IDeployUnit getModuleDescriptor(AbstractArchive archive, boolean isEmbbedded) {
		ModuleType moduleType = moduleTypeOf(archive);
		if (moduleType == null) {
			throw new RuntimeException(archive.getArchiveUri()+":module type must be decided");
		}
		return getModuleDescriptor(archive, moduleType, isEmbbedded);
	}
	
	public static IDeployUnit getModuleDescriptor(AbstractArchive archive, ModuleType type) {
		return getModuleDescriptor(archive, type, false);
	}

	public static IDeployUnit getModuleDescriptor(AbstractArchive archive, ModuleType type, boolean isEmbedded) {
		IDeployUnit md = null;
		
		// ModuleType values are compared by identity because the type exposes shared constant
		// instances.
		if(type == ModuleType.EAR) {
			md = new EARModuleDescriptor(archive, isEmbedded);
		} else if(type == ModuleType.EJB) {
			md = new EJBModuleDescriptor(archive, isEmbedded);
		} else if(type == ModuleType.CAR) {
			md = new CARModuleDescriptor(archive, isEmbedded);
		} else if(type == ModuleType.RAR) {
			md = new RARModuleDescriptor(archive, isEmbedded);
		} else if(type == ModuleType.WAR) {
			md = new WARModuleDescriptor(archive, isEmbedded);
		} else {
			String uri = archive.getArchiveUri();
			// The message shows only the last path segment: for /tmp/app.zip it reports app.zip;
			// with no separator the index is -1 and the whole URI is shown.
			int index = uri.lastIndexOf(WIOParameter.FS);
			throw new RuntimeException("unsupported module type:" + uri.substring(index + 1));
		}

		return md;
	}

	private static ModuleType moduleTypeOf(AbstractArchive archive) {
		try {
			return JeusDeploymentManager.getModuleType(archive);
		} catch (java.io.IOException e) {
			throw new RuntimeException("cannot read the archive " + archive.getArchiveUri(), e);
		}
	}
}
