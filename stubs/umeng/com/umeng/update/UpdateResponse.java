// Stand-in for the Umeng update SDK, which no registry serves: an update check's answer, with no fields.
package com.umeng.update;

public class UpdateResponse {
}
