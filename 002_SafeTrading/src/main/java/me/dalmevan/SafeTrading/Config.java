/*
 * Wraps one YAML file: the constructor loads it, reloadConfig rereads it into fc, and saveConfig
 * writes fc back, printing a line instead of throwing when saving fails.
 */
package me.dalmevan.SafeTrading;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * One YAML file, folder/file: empty when the file is absent.
 */
public class Config {
	public YamlConfiguration fc;
	private File file;
	
	public Config(String folder, String file){
		this.file = new File(folder, file);
		reloadConfig();
	}
	
	public void saveConfig(){
		try{
			fc.save(file);
		}catch(IOException e){
			System.out.println("Could not save " + file.getPath() + "!");
		}
	}
	
	public void reloadConfig(){
		fc = YamlConfiguration.loadConfiguration(file);
	}
}
