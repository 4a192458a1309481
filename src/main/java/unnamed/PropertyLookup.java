/*
 * Logback converter that prints the property named by the pattern's first option, looking first in
 * the logger context's property map and then in the system properties. start() marks the converter
 * started only when an option is given.
 */
package unnamed;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

/**
 * 读取上下文属性值，缺失时回退到系统属性
 */
public final class PropertyLookup extends ClassicConverter {
    String propertyKey;

    @Override
    public String convert(ILoggingEvent event) {
        String value;
        if (this.propertyKey == null) {
            value = "Property_HAS_NO_KEY";
        } else {
            value = event.getLoggerContextVO().getPropertyMap().get(this.propertyKey);
        }

        if (value == null) {
            value = System.getProperty(this.propertyKey);
        }

        return value;
    }

    @Override
    public void start() {
        String option = getFirstOption();
        if (option != null) {
            this.propertyKey = option;
            super.start();
        }
    }
}
