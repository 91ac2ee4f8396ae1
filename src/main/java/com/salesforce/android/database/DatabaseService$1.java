package com.salesforce.android.database;

import com.salesforce.android.service.common.utilities.control.ResultReceiver;
import com.salesforce.android.service.common.utilities.threading.Job;

class DatabaseService$1
  implements Job<Void>
{
  DatabaseService service;
  
  @Override
  public void execute(ResultReceiver<Void> receiver)
  {
    // service must be set before execution. If the call throws, complete is never reached.
    this.service.databaseAccess.prepareDatabase();
    receiver.complete();
  }
}
