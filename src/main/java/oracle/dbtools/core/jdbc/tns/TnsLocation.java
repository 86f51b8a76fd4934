/*
 * Works out which folder holds a tnsnames.ora or .tnsnames file by asking an ordered list of
 * resolvers. Each resolver derives candidate paths from a SystemContext, using a system property,
 * an environment variable or a fixed path. Every resolver runs once, when the instance is built:
 * each hit is recorded under the resolver's name, and the first hit becomes the folder. file then
 * maps a folder, or a direct file path, to the file to read. Builders collect a SystemContext and
 * resolvers, and modify reopens the same settings so that more resolvers can be appended after the
 * existing ones.
 */
package oracle.dbtools.core.jdbc.tns;

import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import oracle.dbtools.core.system.SystemContext;

/** Find environment specific tnsnames.ora folder.
 * Searches for tnsnames.ora in this order:
 * oracle.net.tns_admin
 * USER Home dir
 * /etc
 * TNS_ADMIN
 * Driver path
 * ORACLE_HOME.
 *  
 */
public class TnsLocation
{
	static final String ORACLE_HOME = "ORACLE_HOME";

	static final String USER_HOME_DIR = "USER Home dir";

	static final String DRIVER_PATH = "Driver path";

	static final String TNS_NAMES = "tnsnames.ora";

	static final String HIDDEN_TNS_NAMES = ".tnsnames";
	
	static final String ETC = "/etc";

	static final String USER_HOME = "user.home";

	static final String DRIVER_HOME = "jdbc.driver.home";

	static final String TNS_ADMIN = "TNS_ADMIN";
			
	/**
	 * Each built-in resolver pairs a display name with a lookup key; any trailing strings are
	 * sub-folders appended to the location that the key yields.
	 */
	private static final Resolver EXPLICIT_SYSTEM_PROPERTY = new SystemPropertyResolver("oracle.net.tns_admin", "oracle.net.tns_admin");

	private static final Resolver USER_HOME_SYSTEM_PROPERTY = new SystemPropertyResolver(USER_HOME_DIR, USER_HOME);
	
	private static final Resolver ETC_PATH = new PathResolver(ETC, OperatingSystem.UNIX);

	private static final Resolver TNS_ADMIN_ENVIRONMENT_VARIABLE = new EnvironmentVariableResolver(TNS_ADMIN, TNS_ADMIN);

	private static final Resolver DRIVER_HOME_SYSTEM_PROPERTY = new SystemPropertyResolver(DRIVER_PATH, DRIVER_HOME, "network", "admin");

	private static final Resolver ORACLE_HOME_ENVIRONMENT_VARIABLE = new EnvironmentVariableResolver(ORACLE_HOME, ORACLE_HOME, "network", "admin");
		
	/**
	 * List order is search priority, because the constructor takes the folder from the first
	 * resolver that finds a file.
	 */
	private static final List<Resolver> BUILT_IN_RESOLVERS =
		List.of(
			EXPLICIT_SYSTEM_PROPERTY,
			USER_HOME_SYSTEM_PROPERTY,
			ETC_PATH,
			TNS_ADMIN_ENVIRONMENT_VARIABLE,
			DRIVER_HOME_SYSTEM_PROPERTY,
			ORACLE_HOME_ENVIRONMENT_VARIABLE
		);

	private final SystemContext systemContext;
	private final List<Resolver> resolvers;
	private final transient Path folder;
	private final Map<String, Path> candidates;
	
	private TnsLocation(Builder builder)
	{
		systemContext = builder.systemContext;
		// List.copyOf takes a fixed snapshot of the builder's list and throws NullPointerException
		// if it contains a null resolver.
		resolvers = List.copyOf(builder.resolvers);
		LinkedHashMap<String, Path> candidates = new LinkedHashMap<>();
		Path folder = null;
		for (Resolver resolver : resolvers)
		{
			Path candidate = resolver.resolve(systemContext);
			if (candidate != null)
			{
				if (folder == null)
				{
					folder = candidate;
				}
				// A resolver whose name repeats an earlier one replaces that entry's path, but the
				// entry keeps its original position in the map.
				candidates.put(resolver.name(), candidate);
			}
		}
		this.folder = folder;
		this.candidates = Collections.unmodifiableMap(candidates);
	}

	private static boolean exists(Path path)
	{
		// A directory that happens to carry the file's name does not count as a match.
		return Files.exists(path) && Files.isRegularFile(path);
	}
	
	public static boolean hasTns(Path folder)
	{
		Path normal = folder.resolve(TNS_NAMES);
		Path hidden = folder.resolve(HIDDEN_TNS_NAMES);
		return exists(normal) || exists(hidden);
	}
	
	public static List<Resolver> builtInResolvers()
	{
		return BUILT_IN_RESOLVERS;
	}

	public static TnsLocation of(SystemContext systemContext)
	{
		return builder()
			.resolvers(builtInResolvers())
			.systemContext(systemContext)
			.build();
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public Path folder()
	{
		return folder;
	}

	public Map<String, Path> candidates()
	{
		return candidates;
	}

	public Path file()
	{
		return file(folder());
	}

	/**
	 * A regular file is returned as given; a folder is searched for tnsnames.ora first and
	 * .tnsnames second; a null path, a missing path, or a folder holding neither file gives null.
	 */
	public Path file(Path path)
	{
		if (path != null && Files.exists(path))
		{
			if (Files.isRegularFile(path))
			{
				return path;
			}
			Path folder = path;
			Path normal = folder.resolve(TNS_NAMES);
			if (exists(normal))
			{
				return normal;
			}
			Path hidden = folder.resolve(HIDDEN_TNS_NAMES);
			if (exists(hidden))
			{
				return hidden;
			}
		}
		return null;
	}
	
	/**
	 * Resolvers already in the list keep their precedence, because later calls to resolver append
	 * after them.
	 */
	public Builder modify()
	{
		return builder()
			.systemContext(systemContext)
			.resolvers(resolvers);
	} 

	private enum OperatingSystem
	{
		WINDOWS("\\"),
		UNIX("/");

		private final String separator;
		
		OperatingSystem(final String separator)
		{
			this.separator = separator;
		}

		/**
		 * Matches on the file system's separator, so "\\" gives WINDOWS and any separator that
		 * matches neither constant falls back to UNIX.
		 */
		static OperatingSystem of(final FileSystem fileSystem)
		{
			return Arrays.stream(values())
				.filter(os -> os.separator.equals(fileSystem.getSeparator()))
				.findFirst()
				.orElse(UNIX);
		}

		static OperatingSystem of(SystemContext systemContext)
		{
			FileSystem fileSystem = systemContext.fileSystem();
			return fileSystem == null
				? UNIX
				: of(fileSystem);
		}
	}

	public interface Resolver
	{
		String name();

		Path resolve(SystemContext systemContext);

		abstract class Base implements Resolver
		{
			private final String name;

			protected Base(CharSequence name)
			{
				this.name = name.toString();
			}

			@Override
			public String name()
			{
				return name;
			}

			@Override
			public Path resolve(SystemContext systemContext)
			{
				// The stream is closed once the first location holding a tns file is found; if
				// none qualifies, the result is null.
				try (Stream<Path> candidates = searchLocations(systemContext))
				{
					return candidates
						.filter(TnsLocation::hasTns)
						.findFirst()
						.orElse(null);
				}
			}

			protected abstract Stream<Path> searchLocations(SystemContext systemContext);
		}
	}

	private static class SystemContextResolver extends Resolver.Base
	{
		private final Function<SystemContext, String> locationSupplier;
		private final String[] relativePath;
		
		SystemContextResolver(final String name, final Function<SystemContext,String> locationSupplier, final String... relativePath)
		{
			super(name);
			this.locationSupplier = locationSupplier;
			this.relativePath = relativePath;
		}

		@Override
		protected Stream<Path> searchLocations(SystemContext systemContext)
		{
			// A null location yields no candidate. Otherwise the relative parts are handed to
			// getPath together with the base, for example the ORACLE_HOME value followed by
			// "network" and "admin".
			String path = locationSupplier.apply(systemContext);
			if (path != null)
			{
				Path location = systemContext.getPath(path, relativePath);
				return Stream.ofNullable(location);
			}
			return Stream.empty();
		}
	}

	private static class SystemPropertyResolver extends SystemContextResolver
	{
		SystemPropertyResolver(String name, String systemProperty, String... relativePath)
		{
			super(name, systemContext -> systemContext.getSystemProperty(systemProperty), relativePath);
		} 
	}

	private static class EnvironmentVariableResolver extends SystemContextResolver
	{
		EnvironmentVariableResolver(final String name, final String environmentVariable, final String... relativePath)
		{
			super(name, systemContext -> systemContext.getEnvironmentVariable(environmentVariable), relativePath);
		} 
	}

	private static class PathResolver extends Resolver.Base
	{
		private final Set<OperatingSystem> operatingSystems;
		private final String path;

		PathResolver(final String path, final OperatingSystem... operatingSystems)
		{
			this(path, path, operatingSystems);
		}
	
		PathResolver(final String name, final String path, final OperatingSystem... operatingSystems)
		{
			super(name);
			this.path = path;
			// When no operating systems are given, the path is tried on all of them.
			this.operatingSystems = operatingSystems.length == 0 ?
				EnumSet.allOf(OperatingSystem.class)
				: EnumSet.copyOf(Arrays.asList(operatingSystems));
		}

		@Override
		protected Stream<Path> searchLocations(SystemContext systemContext)
		{
			OperatingSystem operatingSystem = OperatingSystem.of(systemContext);
			// ETC_PATH is declared for UNIX only, so on a file system whose separator is "\\" it
			// contributes no candidate.
			if (operatingSystems.contains(operatingSystem))
			{
				return Stream.ofNullable(systemContext.getPath(path));
			}
			return Stream.empty();
		}
	}
	
	public static final class Builder 
	{
		private final List<Resolver> resolvers;
		private SystemContext systemContext;
		
		private Builder()
		{
			this.resolvers = new ArrayList<>();
		}

		public Builder systemContext(SystemContext systemContext)
		{
			this.systemContext = systemContext;
			return this;
		}

		public Builder resolver(Resolver resolver)
		{
			resolvers.add(resolver);
			return this;
		}

		public Builder resolvers(Iterable<? extends Resolver> resolvers)
		{
			resolvers.forEach(this::resolver);
			return this;
		}

		public TnsLocation build()
		{
			return new TnsLocation(this);
		}
		
	}
}
