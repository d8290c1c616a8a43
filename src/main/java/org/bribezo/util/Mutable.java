package org.bribezo.util;

/**
 * Mutable holders of primitive values, for values that a method changes for its caller.
 */
public class Mutable
{
    /**
     * A mutable double value
     */
    public static class Double
    {
        /**
         * Inside Mutable, the names Double and Integer mean these nested classes. Code outside
         * must write Mutable.Double and Mutable.Integer to keep them apart from the java.lang
         * types.
         */
        private double value;

        /**
         * Creates a holder with the given value
         * @param value the initial value
         */
        public Double(double value)
        {
            this.value = value;
        }

        /**
         * Sets the held value
         * @param value the new value
         */
        public void setValue(double value)
        {
            this.value = value;
        }

        /**
         * Gets the held value
         * @return the held value
         */
        public double doubleValue()
        {
            return value;
        }
    }

    /**
     * A mutable int value
     */
    public static class Integer
    {
        /**
         * There is no default constructor, so every holder starts from an explicit value.
         */
        private int value;

        /**
         * Creates a holder with the given value
         * @param value the initial value
         */
        public Integer(int value)
        {
            this.value = value;
        }

        /**
         * Sets the held value
         * @param value the new value
         */
        public void setValue(int value)
        {
            this.value = value;
        }

        /**
         * Gets the held value
         * @return the held value
         */
        public int intValue()
        {
            return value;
        }
    }
}
