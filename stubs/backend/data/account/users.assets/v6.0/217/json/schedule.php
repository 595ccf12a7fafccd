{"Sunday":[
  {"channel_name":"Unicorn FM","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn FM.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn FM.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn FM.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Hits","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Hits.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Hits.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Hits.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Rock","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Rock.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Rock.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Rock.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Chill","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Chill.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Chill.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Chill.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Talk","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Talk.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Talk.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Talk.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn TV","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn TV.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn TV.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn TV.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]}],
 "Monday":[
  {"channel_name":"Unicorn FM","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn FM.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn FM.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn FM.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Hits","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Hits.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Hits.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Hits.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Rock","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Rock.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Rock.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Rock.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Chill","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Chill.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Chill.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Chill.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Talk","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Talk.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Talk.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Talk.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn TV","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn TV.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn TV.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn TV.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]}],
 "Tuesday":[
  {"channel_name":"Unicorn FM","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn FM.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn FM.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn FM.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Hits","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Hits.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Hits.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Hits.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Rock","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Rock.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Rock.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Rock.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Chill","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Chill.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Chill.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Chill.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Talk","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Talk.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Talk.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Talk.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn TV","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn TV.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn TV.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn TV.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]}],
 "Wednesday":[
  {"channel_name":"Unicorn FM","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn FM.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn FM.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn FM.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Hits","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Hits.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Hits.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Hits.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Rock","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Rock.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Rock.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Rock.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Chill","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Chill.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Chill.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Chill.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Talk","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Talk.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Talk.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Talk.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn TV","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn TV.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn TV.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn TV.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]}],
 "Thursday":[
  {"channel_name":"Unicorn FM","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn FM.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn FM.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn FM.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Hits","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Hits.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Hits.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Hits.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Rock","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Rock.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Rock.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Rock.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Chill","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Chill.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Chill.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Chill.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Talk","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Talk.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Talk.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Talk.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn TV","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn TV.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn TV.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn TV.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]}],
 "Friday":[
  {"channel_name":"Unicorn FM","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn FM.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn FM.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn FM.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Hits","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Hits.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Hits.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Hits.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Rock","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Rock.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Rock.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Rock.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Chill","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Chill.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Chill.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Chill.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Talk","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Talk.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Talk.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Talk.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn TV","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn TV.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn TV.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn TV.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]}],
 "Saturday":[
  {"channel_name":"Unicorn FM","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn FM.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn FM.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn FM.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Hits","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Hits.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Hits.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Hits.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Rock","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Rock.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Rock.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Rock.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Chill","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Chill.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Chill.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Chill.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn Talk","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn Talk.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn Talk.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn Talk.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]},
  {"channel_name":"Unicorn TV","channel_schedule":[
   {"title":"Night Mix","desc":"Music through the night on Unicorn TV.","start_time":"12:00 am","end_time":"08:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Morning Show","desc":"News, talk and hits on Unicorn TV.","start_time":"08:00 am","end_time":"04:00 pm","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"},
   {"title":"Evening Drive","desc":"The hits for the way home on Unicorn TV.","start_time":"04:00 pm","end_time":"12:00 am","sch_image":"http://www.appassets.example/images/cover.png","sch_thumb_150":"http://www.appassets.example/images/thumb.png"}]}]}
