// Stand-in for the Intel media pack's com.intel.inde.mp.domain.MediaFormat (not on Maven Central).
// Only IRecognitionPlugin names this type, so it carries no members.
package com.intel.inde.mp.domain;

public class MediaFormat {
}
