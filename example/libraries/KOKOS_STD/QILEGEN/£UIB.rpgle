      * £UIB: the entry of an RPG service, as RpgleServiceCaller builds it
     D£UIBDS           DS
     D £UIBPG                  1     10
     D £UIBFU                 11     20
     D £UIBME                 21     30
     D £UIBT1                 31     32
     D £UIBP1                 33     42
     D £UIBK1                 43     57
     D £UIBT2                 58     59
     D £UIBP2                 60     69
     D £UIBK2                 70     84
     D £UIBT3                 85     86
     D £UIBP3                 87     96
     D £UIBK3                 97    111
     D £UIBPA                112    367
     D £UIBT4                368    369
     D £UIBP4                370    379
     D £UIBK4                380    394
     D £UIBT5                395    396
     D £UIBP5                397    406
     D £UIBK5                407    421
     D £UIBT6                422    423
     D £UIBP6                424    433
     D £UIBK6                434    448
     D £UIBD1                4499000448
