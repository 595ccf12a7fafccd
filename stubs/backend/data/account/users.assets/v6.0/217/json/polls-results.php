[{"poll_id":"7","poll_question":"Which show do you like best?","option_txt_1":"Morning Show","option_result_1":"3","option_id_1":"71",
  "option_txt_2":"Evening Drive","option_result_2":"2","option_id_2":"72","option_txt_3":"Night Mix","option_result_3":"1","option_id_3":"73"},
 {"poll_id":"8","poll_question":"More talk or more music?","option_txt_1":"More talk","option_result_1":"1","option_id_1":"81",
  "option_txt_2":"More music","option_result_2":"4","option_id_2":"82"}]
