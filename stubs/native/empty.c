/* Stand-in for the media SDK's native libraries (gnustl_shared, SystemTransform, streamconvert):
   CustomApplication loads them by name; the Java stand-ins in stubs/java do the work, so they hold nothing. */
