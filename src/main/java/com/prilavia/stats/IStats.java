package com.prilavia.stats;

import cern.colt.list.DoubleArrayList;

import com.prilavia.lang.XString;

import java.text.NumberFormat;

public interface IStats {

    /**
     * Returns the stats type
     */
    public String getType();

    /**
     * Returns the stats name
     */
    public String getName();

    /**
     * Returns the output logger name
     */
    public String getLogger();

    /**
     * Starts periodic output
     *
     * @param intervalMillis
     */
    void startPeriodicOutput(int intervalMillis);

    /**
     * Renders the stats into the specified string builder
     *
     * @param sb
     */
    void get(StringBuilder sb);

    /**
     * Stops periodic output
     */
    void stopPeriodicOutput();

    /**
     * Releases the stats object; getter and output calls made after this point are not covered by
     * this interface.
     */
    void close();

    /**
     * Represents an event counter.
     *
     */
    public interface Counter {

        /**
         * @return the counter's name
         */
        String getName();

        /**
         * @return the counter's raw name as an XString
         */
        XString getNameAsRaw();

        /**
         * Increments the counter by 1.
         */
        void increment();

        /**
         * Increments the counter by the specified amount.
         *
         * @param amount the amount by which the counter should be incremented
         */
        void increment(final int amount);

        /**
         * @return returns the counter's current count.
         */
        long getCount();

        /**
         * Computes the counter values
         */
        void compute();

        /**
         * Renders the contents of the counter into the specified StringBuilder
         *
         * @param builder the builder to render into
         * @param format  the number format
         */
        void get(StringBuilder builder, NumberFormat format);

        /**
         * resets the counter
         */
        void reset();
    }

    /**
     * Represents a gauge
     *
     */
    public interface Gauge {

        /**
         * Selects which typed getter below carries the gauge's actual value; the String type is
         * read through getStringValue() as an XString.
         */
        enum Type {
            Boolean,
            Byte,
            Char,
            Short,
            Int,
            Long,
            Float,
            Double,
            String
        }

        /**
         * @return the gauge type
         */
        Type getType();

        /**
         * @return the name of the gauge
         */
        String getName();

        /**
         * @return the gauge's raw name as an XString
         */
        XString getNameAsRaw();

        /**
         * @return the gauge value as a boolean
         */
        boolean getBooleanValue();

        /**
         * @return the gauge value as a byte
         */
        byte getByteValue();

        /**
         * @return the gauge value as a char
         */
        char getCharValue();

        /**
         * @return the gauge value as a short
         */
        short getShortValue();

        /**
         * @return the gauge value as an int
         */
        int getIntValue();

        /**
         * @return the gauge value as a long
         */
        long getLongValue();

        /**
         * @return the gauge value as a float
         */
        float getFloatValue();

        /**
         * @return the gauge value as a double
         */
        double getDoubleValue();

        /**
         * @return the gauge value as an XString
         */
        XString getStringValue();

        /**
         * Render the gauge into the specified builder
         *
         * @param builder
         * @param format
         */
        void get(StringBuilder builder, NumberFormat format);
    }

    /**
     * Represents a series of values
     *
     * <p>
     * Values are added via invocations of {@link #add(double)}.
     *
     * <p>
     * From time to time, samples must be computed using a call to {@link #compute()}.
     *
     *
     */
    public interface Series {

        /**
         * Property that sets how many values a series keeps for computing its statistics; when it
         * is unset, PROP_SERIES_SAMPLE_SIZE_DEFAULT (10240) applies.
         */
        public static final String PROP_SERIES_SAMPLE_SIZE = "nv.stats.series.samplesize";
        public static final int PROP_SERIES_SAMPLE_SIZE_DEFAULT = 10240;


        /**
         * Only numeric types appear here, unlike Gauge.Type, because every value enters a series
         * as a double through add().
         */
        enum Type {
            Byte,
            Short,
            Int,
            Long,
            Float,
            Double
        }

        /**
         * @return the series's name
         */
        String getName();

        /**
         * @return the type of the stat
         */
        Type getType();

        /**
         * @return the series's raw name as an XString
         */
        XString getNameAsRaw();

        /**
         * Returns the series's cumulative sequence number.
         *
         * @return the series's sequence number
         */
        long sequenceNumber();

        /**
         * Returns the series's current sample.
         */
        long sample();

        /**
         * @return the minimum value
         */
        double min();

        /**
         * @return the maximum value
         */
        double max();

        /**
         * @return per-entry average
         */
        double mean();

        /**
         * @return per-entry median
         */
        double median();

        /**
         * @return 75% percentile value
         */
        double pct75();

        /**
         * @return 90% percentile value
         */
        double pct90();

        /**
         * @return 99% percentile value
         */
        double pct99();

        /**
         * @return 99.9% percentile
         */
        double pct999();

        /**
         * @return 99.99% percentile
         */
        double pct9999();

        /**
         * Computes the series's current values
         */
        void compute();

        /**
         * Renders the contents of the series into the specified StringBuilder
         *
         * @param builder the builder to render into
         * @param format  the number format
         */
        void get(StringBuilder builder, NumberFormat format);

        /**
         * Get a list of series records
         *
         * @param collector    A custom collector interface
         * @param buffer       the buffer to use
         * @param sequenceFrom the sequence from which to get records
         * @return the sequence number from which to resume
         */
        long get(final Collector collector, final DoubleArrayList buffer, final long sequenceFrom);

        /**
         * Adds a value to the series.
         *
         * @param value the double precision value of the series
         */
        long add(final double value);

        /**
         * @return the series size
         */
        int size();

        /**
         * Resets the stat
         */
        void reset();

        /**
         * Custom collector interface to get custom series records
         **/
        interface Collector {

            /**
             * Callback to add a custom stat
             *
             * @param sequenceNumber The sequence number of this entry
             * @param value          The value to collect
             */
            void add(long sequenceNumber, double value);
        }
    }

    /**
     * Provides a specialized type of series used for capturing latencies.
     */
    interface Latencies extends Series {
        /**
         * Configuration property indicating the target latency series sampling size
         */
        public static final String PROP_LATENCY_MANAGER_SAMPLE_SIZE = "nv.stats.latencymanager.samplesize";
    }
}
