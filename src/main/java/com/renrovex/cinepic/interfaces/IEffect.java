package com.renrovex.cinepic.interfaces;

/**
 * An animation effect that can be started, paused, restarted and stopped.
 */
public interface IEffect {
    void start();

    void pause();

    void restart();

    void stop();
}
