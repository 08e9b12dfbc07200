/*
 * Answers HLT.CHK with a single message telling whether the health-check address read from the
 * configuration can be reached. The address is resolved and then probed within a 5000 ms limit.
 * Success writes INFO "OK"; an unreachable address, or any resolution or network exception, is
 * written as an ERROR message with the exception text. Both messages use PM mode.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.me.configuration.KokosConfiguration;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

import java.net.InetAddress;

public class MU_265_02A extends KokosService {

  // healthCheckAddress of kokos.yaml, 8.8.8.8 by default
  private final String URL_ADDRESS = KokosConfiguration.getInstance().getHealthCheckAddress();

  /**
   * HLT.CHK always answers with a message and never throws. OK means the configured address replied
   * within 5000 ms.
   */
  @ServiceMethod("HLT.CHK")
  public void healthCheck(Fun fun, ExecutionContext context) throws Exception {
    InetAddress inet;
    try {
      inet = InetAddress.getByName(URL_ADDRESS);
      // An answer after 5000 ms counts as unreachable.
      if (inet.isReachable(5000)) {
        writeMessage(
            TelbetixMessageBuilder.builder()
                .message("OK")
                .gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
                .mode(TelbetixMessage.TelbetixMessageMode.PM)
                .build());
      } else {
        // Throwing routes the unreachable case through the same catch, so it is reported with the
        // exception's toString, which includes the class name.
        throw new Exception("The service " + URL_ADDRESS + " is unreachable!");
      }
    } catch (Exception e) {
      writeMessage(
          TelbetixMessageBuilder.builder()
              .message(e.toString())
              .gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
              .mode(TelbetixMessage.TelbetixMessageMode.PM)
              .build());
    }
  }
}
