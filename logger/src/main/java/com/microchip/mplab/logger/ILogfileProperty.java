package com.microchip.mplab.logger;

/**
 * Type of the optional log file property class that MPLABLogger loads by name.
 */
public interface ILogfileProperty {
}
