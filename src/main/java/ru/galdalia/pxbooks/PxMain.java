/*
 * Mod entry point that registers the txt2book command tree and loads the TOML config; loadConfig
 * can run again later to reload it. Loading makes sure the config file exists, rebuilds it from
 * the bundled default when config_version differs, and then pushes sections into CharactersWidth,
 * CharactersInfo, Language and NetworkUtils. It also caches the maximum file size in a static
 * field. The static instance lets command code reach loadConfig after startup.
 */
package ru.galdalia.pxbooks;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.galdalia.pxbooks.commands.Txt2BookCommand;
import ru.galdalia.pxbooks.utils.CharactersInfo;
import ru.galdalia.pxbooks.utils.CharactersWidth;
import ru.galdalia.pxbooks.utils.NetworkUtils;

public class PxMain implements ModInitializer {
	public static final Logger LOGGER = LoggerFactory.getLogger("txt2book");
	private static final int CURRENT_CONFIG_VERSION = 4;

	public static int getMaxFileSize() {
		return maxFileSize;
	}

	/**
	 * Set in onInitialize; null before the mod initializes.
	 */
	private static PxMain instance = null;
	/**
	 * Stays zero until a loadConfig call reaches the end.
	 */
	private static int maxFileSize = 0;
	public static PxMain getInstance() {
		return PxMain.instance;
	}

	public void onInitialize() {
		PxMain.instance = this;
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> Txt2BookCommand.register(dispatcher));
		try {
			loadConfig();
		} catch (Exception e) {
			// Wrapped unchecked because onInitialize cannot declare the checked exceptions
			// loadConfig throws.
			throw new RuntimeException(e);
		}
	}

	// An old nested table is merged into the new one instead of replacing it.
	private static void setKeepingDefaults(Config config, List<String> key, Object value) {
		// For example, with an old table {a=1} and a default table {a=0, b=2}, only a becomes 1
		// and b stays 2; anything that is not a table on both sides is set directly.
		if (value instanceof Config old && config.get(key) instanceof Config current)
			old.entrySet().forEach(entry -> setKeepingDefaults(current, List.of(entry.getKey()), entry.getValue()));
		else
			config.set(key, value);
	}

	public void loadConfig() throws IOException, URISyntaxException {
		Files.createDirectories(Paths.get("./config"));
		FileConfig config = CommentedFileConfig
				.builder("./config/txt2book.toml")
				.defaultResource("/txt2book.toml")
				.sync()
				.build();
		config.load();

		Integer configVersion = config.get("config_version");
		// A missing version counts as outdated, so a file without config_version is always
		// rebuilt.
		if (configVersion == null || configVersion != CURRENT_CONFIG_VERSION) {
			// Old values are copied out before the file is closed and deleted, so they can be
			// merged into the fresh default.
			Config currentConfig = Config.copy(config);
			config.close();

			Files.delete(Path.of("./config/txt2book.toml"));

			config = CommentedFileConfig
					.builder("./config/txt2book.toml")
					.defaultResource("/txt2book.toml")
					.sync()
					.build();
			config.load();

			for (Config.Entry entry : currentConfig.entrySet()) {
				// Only keys still present in the new default are carried over, so dropped keys
				// vanish and new keys, in nested tables too, keep their defaults.
				if (config.contains(entry.getKey())) {
					setKeepingDefaults(config, List.of(entry.getKey()), entry.getValue());
				}
			}
			// Written after the merge so the outdated config_version carried over by the loop is
			// replaced.
			config.set("config_version", CURRENT_CONFIG_VERSION);
			config.save();
		}

		Config characters = config.get("characters");
		CharactersWidth.loadConfig(characters);
		CharactersInfo.loadConfig(characters);

		String lang = config.get("lang");
		if (lang == null) {
			LOGGER.warn("Key \"lang\" not found in the config. Using \"en\" by default.");
			lang = "en";
			// Saved at once, because the config is closed at the end without another save.
			config.set("lang", "en");
			config.save();
		}

		// The language is a table under langs, so lang = "en" reads langs.en.
		Config language = config.get(List.of("langs", lang));
		if (language == null)
			throw new RuntimeException("Language \"%s\" not found.".formatted(lang));

		Language.update(language);

		NetworkUtils.setProxy(config.get("proxy"));

		maxFileSize = config.get("maximum_file_size");

		config.close();
		LOGGER.info("Loaded config.");
	}
}
